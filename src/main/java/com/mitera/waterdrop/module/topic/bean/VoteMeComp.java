/*
 * One company's share of the vote results: its code and name, an int count, and a list of
 * VoteOptionList entries. An instance is filled through setters after the no-arg constructor, or
 * all at once through the four-argument one. toString prints every field, and each option appears
 * through its own toString.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.util.List;

public class VoteMeComp
{
	private long companyCode;
	private String companyName;
	private int count;
	private List<VoteOptionList> voteOptionList;
    public long getCompanyCode()
    {
    	return companyCode;
    }
    public void setCompanyCode(long companyCode)
    {
    	this.companyCode = companyCode;
    }
    public String getCompanyName()
    {
    	return companyName;
    }
    public void setCompanyName(String companyName)
    {
    	this.companyName = companyName;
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
    public VoteMeComp()
    {
    	super();
    }
    /**
     * Stores the given list reference directly, so later changes to that list show through this
     * object; a null list stays null.
     */
    public VoteMeComp(long companyCode, String companyName, int count,
            List<VoteOptionList> voteOptionList)
    {
    	super();
    	this.companyCode = companyCode;
    	this.companyName = companyName;
    	this.count = count;
    	this.voteOptionList = voteOptionList;
    }
	@Override
	public String toString() {
		return "VoteMeComp [companyCode=" + companyCode + ", companyName="
				+ companyName + ", count=" + count + ", voteOptionList="
				+ voteOptionList + "]";
	}
    
    
	
}
