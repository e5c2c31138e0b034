/*
 * Serializable vote option holding an id, its text and a count. Only the count has a setter, so a
 * tally can be changed in place while id and text stay as loaded.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;

public class VoteBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long optionId;
    private String voteContent;
    private int voteCount;

    public long getOptionId() {
        return optionId;
    }

    public String getVoteContent() {
        return voteContent;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
