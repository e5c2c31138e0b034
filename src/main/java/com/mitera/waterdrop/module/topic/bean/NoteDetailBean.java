/*
 * Response payload for one note's detail view: the note itself, a list of its comments, a flag
 * saying whether more comments exist beyond that list, and two share strings. Every member is a
 * plain accessor with no copying or validation.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

import java.util.List;

public class NoteDetailBean extends BaseResponse
{

    private NoteBean post;
    private List<CommentDetailBean> comments;
    /**
     * Defaults to false, so a payload that omits it reads as having no further comments.
     */
    private boolean hasMoreComment;

    private String shareText;
    private String shareParam;
    
    public NoteBean getPost()
    {
    	return post;
    }

    public void setPost(NoteBean post)
    {
    	this.post = post;
    }

    /**
     * Returns the stored list reference itself, which is null until setComments is called.
     */
    public List<CommentDetailBean> getComments()
    {
    	return comments;
    }

    public void setComments(List<CommentDetailBean> comments)
    {
    	this.comments = comments;
    }

    public boolean isHasMoreComment()
    {
    	return hasMoreComment;
    }

    public void setHasMoreComment(boolean hasMoreComment)
    {
    	this.hasMoreComment = hasMoreComment;
    }

    public String getShareText()
    {
    	return shareText;
    }

    public void setShareText(String shareText)
    {
    	this.shareText = shareText;
    }

    public String getShareParam()
    {
    	return shareParam;
    }

    public void setShareParam(String shareParam)
    {
    	this.shareParam = shareParam;
    }

}
