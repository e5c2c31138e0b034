/*
 * Response payload pairing one NoteBean, kept in the post field, with an int userDayCount that
 * defaults to 0; both are plain get/set properties with no checks.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class NoteBeanTest extends BaseResponse
{
	private NoteBean post;
	private int userDayCount;
    public int getUserDayCount()
    {
    	return userDayCount;
    }
    public void setUserDayCount(int userDayCount)
    {
    	this.userDayCount = userDayCount;
    }
    public NoteBean getPost()
    {
    	return post;
    }
    public void setPost(NoteBean post)
    {
    	this.post = post;
    }

}
