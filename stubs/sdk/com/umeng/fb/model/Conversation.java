// Stand-in for Umeng feedback: a conversation that keeps and sends nothing.
package com.umeng.fb.model;

public class Conversation {

    public void addUserReply(String text) {
    }

    public void sync(Object listener) {
    }
}
