/*
 * One comment with its id, text, floor number, head value, display time string and author. All
 * fields are read-only, with numbers 0 and references null unless filled in.
 */
package com.mitera.waterdrop.module.topic.bean;

public class CommentDetailBean {

    private long commentId;
    private String comment;
    private int floor;
    private int head;
    private String timeStr;
    private UserBean user;

    public long getCommentId() {
        return commentId;
    }

    public String getComment() {
        return comment;
    }

    public int getFloor() {
        return floor;
    }

    public int getHead() {
        return head;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public UserBean getUser() {
        return user;
    }
}
