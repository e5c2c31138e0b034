/*
 * One industry's share of the vote results: its code and name, an int count, and a list of
 * VoteOptionList entries. It mirrors VoteMeComp field for field, with industry in place of
 * company. Build it empty and fill it with setters, or in one step with the four-argument
 * constructor.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.util.List;

public class VoteMeIndustry
{
	private long industryCode;
	private String industryName;
	private int count;
	private List<VoteOptionList> voteOptionList;
    public long getIndustryCode()
    {
    	return industryCode;
    }
    public void setIndustryCode(long industryCode)
    {
    	this.industryCode = industryCode;
    }
    public String getIndustryName()
    {
    	return industryName;
    }
    public void setIndustryName(String industryName)
    {
    	this.industryName = industryName;
    }
    public int getCount()
    {
    	return count;
    }
    public void setCount(int count)
    {
    	this.count = count;
    }
    public List<VoteOptionList> getVoteOptionList()
    {
    	return voteOptionList;
    }
    public void setVoteOptionList(List<VoteOptionList> voteOptionList)
    {
    	this.voteOptionList = voteOptionList;
    }

    public VoteMeIndustry()
    {
    	super();
    }
    /**
     * Keeps the caller's list reference rather than a copy; null is accepted and stored as is.
     */
    public VoteMeIndustry(long industryCode, String industryName, int count,
            List<VoteOptionList> voteOptionList)
    {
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
