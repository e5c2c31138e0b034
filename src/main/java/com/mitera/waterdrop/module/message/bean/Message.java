/*
 * Chat entry with public fields: msg is the text and me selects right alignment in ChatAdapter.
 */
package com.mitera.waterdrop.module.message.bean;

public class Message {

    public boolean me;
    public String msg;
}
