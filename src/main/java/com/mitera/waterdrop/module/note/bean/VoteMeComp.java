/*
 * Groups vote results under one company: a numeric company code, the company's name, a count, and
 * the list of vote options with their own counts. The count is stored as given and is never
 * derived from the option list. A caller that fills both the count and the list must keep them
 * consistent itself.
 */
package com.mitera.waterdrop.module.note.bean;

import java.util.List;

public class VoteMeComp {
	
	private long companyCode;
	private String companyName;
	private int count;
	private List<VoteOptionList> voteOptionList;
	
	public long getCompanyCode() {
		return companyCode;
	}
	public void setCompanyCode(long companyCode) {
		this.companyCode = companyCode;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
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
	
	public VoteMeComp() {
		
	}
	
	/**
	 * Assigns the list reference as passed, without copying, so later changes to that list show
	 * through this object.
	 */
	public VoteMeComp(long companyCode, String companyName, int count,
			List<VoteOptionList> voteOptionList) {
		super();
		this.companyCode = companyCode;
		this.companyName = companyName;
		this.count = count;
		this.voteOptionList = voteOptionList;
	}
	@Override
	public String toString() {
		// Printing includes each option through VoteOptionList.toString.
		return "VoteMeComp [companyCode=" + companyCode + ", companyName="
				+ companyName + ", count=" + count + ", voteOptionList="
				+ voteOptionList + "]";
	}
	
	
}
