/*
 * Declares no members of its own, so it carries exactly what NoteListBean carries under a separate
 * type.
 */
package com.mitera.waterdrop.module.note.bean;

public class NoteTopicListBean extends NoteListBean {
}
