/*
 * Response payload holding one CommentDetailBean plus an int commentCount. Neither constructor
 * sets commentCount, so it stays 0 until setCommentCount is called, and toString prints only the
 * comment.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class CommentBean extends BaseResponse
{

	private static final long serialVersionUID = -3945710475801857020L;

	private CommentDetailBean comment;
	private int commentCount;


    public CommentDetailBean getComment()
    {
    	return comment;
    }

    public void setComment(CommentDetailBean comment)
    {
    	this.comment = comment;
    }

    public CommentBean(CommentDetailBean comment)
    {
    	this.comment = comment;
    }

    public CommentBean()
    {}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public String toString() {
		return "CommentBean [comment=" + comment + "]";
	}


}
