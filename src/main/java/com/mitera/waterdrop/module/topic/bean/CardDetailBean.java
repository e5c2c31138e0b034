/*
 * Serializable entry ordered by its createTimeLong.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;

public class CardDetailBean implements Serializable, Comparable<CardDetailBean> {

    private static final long serialVersionUID = 1L;

    private long createTimeLong;

    public long getCreateTimeLong() {
        return createTimeLong;
    }

    @Override
    public int compareTo(CardDetailBean another) {
        // Compares the values instead of subtracting them, so a large gap between long times
        // cannot overflow an int; equal times give 0.
        return createTimeLong < another.createTimeLong ? -1 : (createTimeLong == another.createTimeLong ? 0 : 1);
    }
}
