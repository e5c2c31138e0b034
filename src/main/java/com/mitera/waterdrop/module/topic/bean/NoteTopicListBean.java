/*
 * Adds no members; it is a distinct subtype of NoteListBean with the same content.
 */
package com.mitera.waterdrop.module.topic.bean;

public class NoteTopicListBean extends NoteListBean
{
}
