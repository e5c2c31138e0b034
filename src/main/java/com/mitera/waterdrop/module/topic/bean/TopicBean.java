/*
 * Serializable topic with an id, type, title, description, owner id, post count, an int fresh
 * value, a follow flag, an affix, a main title and three position flags: top, center and bottom.
 * Most fields have setters, while userId, postCount and topicAffix are read-only.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;

public class TopicBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long topicId;
    private int type;
    private String title;
    private String desc;
    private long userId;
    private int postCount;
    /**
     * fresh is an int rather than a boolean, so any value set is kept exactly as given.
     */
    private int fresh;
    private boolean follow;
    private TopicAffixBean topicAffix;
    /**
     * mainTitle is separate from title; setting either one leaves the other unchanged.
     */
    private String mainTitle;
    /**
     * top, center and bottom are independent booleans, and the class does not limit how many are
     * true, so a caller that sets one must clear the others itself.
     */
    private boolean top;
    private boolean center;
    private boolean bottom;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getUserId() {
        return userId;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getFresh() {
        return fresh;
    }

    public void setFresh(int fresh) {
        this.fresh = fresh;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public TopicAffixBean getTopicAffix() {
        return topicAffix;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public void setMainTitle(String mainTitle) {
        this.mainTitle = mainTitle;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public boolean isBottom() {
        return bottom;
    }

    public void setBottom(boolean bottom) {
        this.bottom = bottom;
    }
}
