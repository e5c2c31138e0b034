/*
 * Carries one comment detail and a separate comment count in a BaseResponse subclass; the two
 * fields are independent, and only the comment can be set through a constructor.
 */
package com.mitera.waterdrop.module.note.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class CommentBean extends BaseResponse {

	private CommentDetailBean comment;
	
	private static final long serialVersionUID = -3945710475801857020L;
	private int     commentCount;

	public CommentDetailBean getComment() {
		return comment;
	}

	public void setComment(CommentDetailBean comment) {
		this.comment = comment;
	}
	
	public CommentBean(CommentDetailBean comment) {
		this.comment = comment;
	}
	
	public CommentBean() {
		
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	@Override
	public String toString() {
		// The text leaves out commentCount, so two objects that differ only in count print the
		// same.
		return "CommentBean [comment=" + comment + "]";
	}

	
	
}
