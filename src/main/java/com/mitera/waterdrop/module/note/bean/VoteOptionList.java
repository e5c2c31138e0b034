/*
 * Describes a single vote option by its id, its text and its vote count; VoteMeComp and
 * VoteMeIndustry each hold a list of these. It can be built empty and filled through setters, or
 * built in one call with all three values.
 */
package com.mitera.waterdrop.module.note.bean;

public class VoteOptionList {
	
	private long optionId;
	private String voteContent;
	private int voteCount;
	
	public long getOptionId() {
		return optionId;
	}
	public void setOptionId(long optionId) {
		this.optionId = optionId;
	}
	public String getVoteContent() {
		return voteContent;
	}
	public void setVoteContent(String voteContent) {
		this.voteContent = voteContent;
	}
	public int getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
	
	public VoteOptionList(long optionId, String voteContent, int voteCount) {
		super();
		this.optionId = optionId;
		this.voteContent = voteContent;
		this.voteCount = voteCount;
	}
	
	public VoteOptionList() {
		
	}
	@Override
	public String toString() {
		return "VoteOptionList [optionId=" + optionId + ", voteContent="
				+ voteContent + ", voteCount=" + voteCount + "]";
	}
	
	
}
