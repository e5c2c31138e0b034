/*
 * Serializable post. It holds ids, the topic name and post count, a type, text, a creation time as
 * a long, the author, an optional company or industry it is addressed to, attachments, and comment
 * and favour tallies. Only commentCount, favourCount and favour have setters, so a screen can
 * update those after a comment or a favour without fetching the post again.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;
import java.util.List;

public class NoteBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long postId;
    private long topicId;
    private String topicName;
    private int postCountInTopic;
    private int type;
    private String content;
    private long createTimeLong;
    private UserBean user;
    private AtIndustryBean atIndustry;
    private AtCompanyBean atCompany;
    /**
     * Each AffixBean's affixType decides which of its fields apply; the list stays null unless
     * filled in.
     */
    private List<AffixBean> affixList;
    private int commentCount;
    private int favourCount;
    /**
     * favour and favourCount are separate fields, and setting one does not change the other, so
     * callers must update both.
     */
    private boolean favour;

    public long getPostId() {
        return postId;
    }

    public long getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public int getPostCountInTopic() {
        return postCountInTopic;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTimeLong() {
        return createTimeLong;
    }

    public UserBean getUser() {
        return user;
    }

    public AtIndustryBean getAtIndustry() {
        return atIndustry;
    }

    public AtCompanyBean getAtCompany() {
        return atCompany;
    }

    public List<AffixBean> getAffixList() {
        return affixList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getFavourCount() {
        return favourCount;
    }

    public void setFavourCount(int favourCount) {
        this.favourCount = favourCount;
    }

    public boolean isFavour() {
        return favour;
    }

    public void setFavour(boolean favour) {
        this.favour = favour;
    }
}
