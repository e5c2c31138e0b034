/*
 * Response payload of four independent boolean flags, each exposed through an is/set pair, and
 * each false unless set.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class NoteTipBean extends BaseResponse
{
	/**
	 * No flag is derived from another, and setting one never changes the rest.
	 */
	private boolean followCompany;
	private boolean myIndustry;
	private boolean myCompany;
	private boolean myTopic;
    public boolean isFollowCompany()
    {
    	return followCompany;
    }
    public void setFollowCompany(boolean followCompany)
    {
    	this.followCompany = followCompany;
    }
    public boolean isMyIndustry()
    {
    	return myIndustry;
    }
    public void setMyIndustry(boolean myIndustry)
    {
    	this.myIndustry = myIndustry;
    }
    public boolean isMyCompany()
    {
    	return myCompany;
    }
    public void setMyCompany(boolean myCompany)
    {
    	this.myCompany = myCompany;
    }
    public boolean isMyTopic()
    {
    	return myTopic;
    }
    public void setMyTopic(boolean myTopic)
    {
    	this.myTopic = myTopic;
    }

    
    

}
