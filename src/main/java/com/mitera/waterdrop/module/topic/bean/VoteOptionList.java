/*
 * One vote option: its id, the option text and the number of votes it received. Instances are
 * built empty and filled by setters, or built whole by the three-argument constructor; toString
 * lists all three fields.
 */
package com.mitera.waterdrop.module.topic.bean;

public class VoteOptionList
{
	private long optionId;
	private String voteContent;
	private int voteCount;
    public long getOptionId()
    {
    	return optionId;
    }
    public void setOptionId(long optionId)
    {
    	this.optionId = optionId;
    }
    public String getVoteContent()
    {
    	return voteContent;
    }
    public void setVoteContent(String voteContent)
    {
    	this.voteContent = voteContent;
    }
    /**
     * Returns the stored count unchanged; no total or percentage is derived here.
     */
    public int getVoteCount()
    {
    	return voteCount;
    }
    public void setVoteCount(int voteCount)
    {
    	this.voteCount = voteCount;
    }

    public VoteOptionList(long optionId, String voteContent, int voteCount)
    {
    	super();
    	this.optionId = optionId;
    	this.voteContent = voteContent;
    	this.voteCount = voteCount;
    }
    
    public VoteOptionList()
    {
    	super();
    }
	@Override
	public String toString() {
		return "VoteOptionList [optionId=" + optionId + ", voteContent="
				+ voteContent + ", voteCount=" + voteCount + "]";
	}
    
}
