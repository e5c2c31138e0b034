/*
 * Groups vote results under one industry: a numeric industry code, the industry's name, a count,
 * and the list of vote options with their own counts. The count is stored as given and is never
 * derived from the option list. A caller that fills both the count and the list must keep them
 * consistent itself.
 */
package com.mitera.waterdrop.module.note.bean;

import java.util.List;

public class VoteMeIndustry {
	
	private long industryCode;
	private String industryName;
	private int count;
	private List<VoteOptionList> voteOptionList;
	
	public long getIndustryCode() {
		return industryCode;
	}
	public void setIndustryCode(long industryCode) {
		this.industryCode = industryCode;
	}
	public String getIndustryName() {
		return industryName;
	}
	public void setIndustryName(String industryName) {
		this.industryName = industryName;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public List<VoteOptionList> getVoteOptionList() {
		return voteOptionList;
	}
	public void setVoteOptionList(List<VoteOptionList> voteOptionList) {
		this.voteOptionList = voteOptionList;
	}
	
	public VoteMeIndustry() {
		
	}
	
	/**
	 * Assigns the list reference as passed, without copying, so later changes to that list show
	 * through this object.
	 */
	public VoteMeIndustry(long industryCode, String industryName, int count,
			List<VoteOptionList> voteOptionList) {
		super();
		this.industryCode = industryCode;
		this.industryName = industryName;
		this.count = count;
		this.voteOptionList = voteOptionList;
	}
	@Override
	public String toString() {
		return "VoteMeIndustry [industryCode=" + industryCode
				+ ", industryName=" + industryName + ", count=" + count
				+ ", voteOptionList=" + voteOptionList + "]";
	}
	
	
}
