/*
 * Serializable attachment on a post, with fields for several kinds at once: an image with full and
 * tiny urls and sizes, vote options with a chosen option id and a count, and a card with its
 * details and dates. Which fields carry data depends on affixType, which this class never checks.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;
import java.util.List;

public class AffixBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int affixType;
    private String imgUrl;
    private int width;
    private int height;
    private String tinyUrl;
    private String tinyImgUrl;
    private int tinyWidth;
    private int tinyHeight;
    private int count;
    private long voteOptionId;
    private List<VoteBean> voteOptionList;
    private long cardId;
    private String cardName;
    private int cardCount;
    private int cardDays;
    private String dayNumber;
    /**
     * CardDetailBean is Comparable by createTimeLong, so this list can be sorted into time order
     * with Collections.sort.
     */
    private List<CardDetailBean> cardDetailList;
    private List<CardDateBean> cardDateList;

    public int getAffixType() {
        return affixType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getTinyUrl() {
        return tinyUrl;
    }

    public String getTinyImgUrl() {
        return tinyImgUrl;
    }

    public int getTinyWidth() {
        return tinyWidth;
    }

    public int getTinyHeight() {
        return tinyHeight;
    }

    public int getCount() {
        return count;
    }

    /**
     * count and voteOptionId are the only fields with setters, so a local vote can update them
     * without rebuilding the bean.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public long getVoteOptionId() {
        return voteOptionId;
    }

    public void setVoteOptionId(long voteOptionId) {
        this.voteOptionId = voteOptionId;
    }

    public List<VoteBean> getVoteOptionList() {
        return voteOptionList;
    }

    public long getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public int getCardCount() {
        return cardCount;
    }

    public int getCardDays() {
        return cardDays;
    }

    public String getDayNumber() {
        return dayNumber;
    }

    public List<CardDetailBean> getCardDetailList() {
        return cardDetailList;
    }

    public List<CardDateBean> getCardDateList() {
        return cardDateList;
    }
}
