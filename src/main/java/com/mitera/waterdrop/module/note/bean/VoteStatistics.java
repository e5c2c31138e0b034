/*
 * Wraps one VoteMeList in a top-level BaseResponse type. The field, getter, setter and
 * constructors only move that single reference.
 */
package com.mitera.waterdrop.module.note.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class VoteStatistics extends BaseResponse {

	private static final long serialVersionUID = 7058132430204158977L;
	private VoteMeList     voteStatistics;
	
	public VoteMeList getVoteStatistics() {
		return voteStatistics;
	}
	public void setVoteStatistics(VoteMeList voteStatistics) {
		this.voteStatistics = voteStatistics;
	}

	/**
	 * Leaves the wrapped list null until setVoteStatistics is called.
	 */
	public VoteStatistics() {
		
	}
	
	public VoteStatistics(VoteMeList voteStatistics) {
		super();
		this.voteStatistics = voteStatistics;
	}
	@Override
	public String toString() {
		return "VoteStatistics [voteStatistics=" + voteStatistics + "]";
	}
	
	
}
