/*
 * Serializable card with an id, a name, an int angle and the NoteBean post it holds. All fields
 * are read-only, and post stays null unless filled in.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;

public class CardBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long cardId;
    private String cardName;
    private int angle;
    private NoteBean post;

    public long getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public int getAngle() {
        return angle;
    }

    public NoteBean getPost() {
        return post;
    }
}
