/*
 * Holds three independent true/false flags in a BaseResponse subclass, named for following a
 * company, one's own industry and one's own company. Each flag stays false until its setter is
 * called.
 */
package com.mitera.waterdrop.module.note.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class NoteTipBean extends BaseResponse {
	
	private boolean followCompany;
	private boolean myIndustry;
	private boolean myCompany;
	
	public boolean isFollowCompany() {
		return followCompany;
	}
	public void setFollowCompany(boolean followCompany) {
		this.followCompany = followCompany;
	}
	public boolean isMyIndustry() {
		return myIndustry;
	}
	public void setMyIndustry(boolean myIndustry) {
		this.myIndustry = myIndustry;
	}
	public boolean isMyCompany() {
		return myCompany;
	}
	public void setMyCompany(boolean myCompany) {
		this.myCompany = myCompany;
	}
	
}
