/*
 * Holds the data for one note's detail view: the note itself, a list of its comment details, a
 * flag for whether more comments exist beyond that list, and two share strings. Every member is a
 * plain getter or setter, so nothing here checks, copies or defaults the values. An unset list
 * stays null, and an unset flag stays false.
 */
package com.mitera.waterdrop.module.note.bean;

import com.mitera.waterdrop.base.BaseResponse;

import java.util.List;

public class NoteDetailBean extends BaseResponse {
    private NoteBean post;
    private List<CommentDetailBean> comments;
    private boolean hasMoreComment;
    private String shareText;
    private String shareParam;

    public NoteBean getPost() {
        return post;
    }

    public void setPost(NoteBean post) {
        this.post = post;
    }

    public List<CommentDetailBean> getComments() {
        return comments;
    }

    public void setComments(List<CommentDetailBean> comments) {
        this.comments = comments;
    }

    public boolean isHasMoreComment() {
        return hasMoreComment;
    }

    public void setHasMoreComment(boolean hasMoreComment) {
        this.hasMoreComment = hasMoreComment;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareParam() {
        return shareParam;
    }

    public void setShareParam(String shareParam) {
        this.shareParam = shareParam;
    }
}
