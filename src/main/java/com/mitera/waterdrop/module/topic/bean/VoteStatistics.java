/*
 * BaseResponse payload whose only content is a VoteMeList kept in a field also named
 * voteStatistics. The breakdowns are read through getVoteStatistics().getCompanyList() or
 * getIndustryList().
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class VoteStatistics extends BaseResponse
{
	private static final long serialVersionUID = 7058132430204158977L;
	
	private VoteMeList voteStatistics;

    public VoteMeList getVoteStatistics()
    {
    	return voteStatistics;
    }
    public void setVoteStatistics(VoteMeList voteStatistics)
    {
    	this.voteStatistics = voteStatistics;
    }
    
    public VoteStatistics()
    {
    	super();
    }

    /**
     * Keeps the given VoteMeList reference; passing null leaves the payload empty.
     */
    public VoteStatistics(VoteMeList voteStatistics)
    {
    	super();
    	this.voteStatistics = voteStatistics;
    }
	@Override
	public String toString() {
		return "VoteStatistics [voteStatistics=" + voteStatistics + "]";
	}
    
}
