/*
 * Wraps one NoteBean under the field post in a BaseResponse subclass, with a plain getter and
 * setter.
 */
package com.mitera.waterdrop.module.note.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class NoteBeanTest extends BaseResponse {
	private NoteBean post;

	public NoteBean getPost() {
		return post;
	}

	public void setPost(NoteBean post) {
		this.post = post;
	}
}
