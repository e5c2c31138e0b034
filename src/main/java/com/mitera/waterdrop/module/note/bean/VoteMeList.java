/*
 * Pairs the per-company and per-industry vote groupings in one BaseResponse subclass, and is the
 * type that VoteStatistics wraps. Its toString prints both lists, which in turn print each
 * VoteMeComp or VoteMeIndustry and their options.
 */
package com.mitera.waterdrop.module.note.bean;

import com.mitera.waterdrop.base.BaseResponse;

import java.util.List;

public class VoteMeList extends BaseResponse {

	private static final long serialVersionUID = 1287235168052373915L;
	
	private List<VoteMeComp> companyList;
	private List<VoteMeIndustry> industryList;
	public List<VoteMeComp> getCompanyList() {
		return companyList;
	}
	public void setCompanyList(List<VoteMeComp> companyList) {
		this.companyList = companyList;
	}
	public List<VoteMeIndustry> getIndustryList() {
		return industryList;
	}
	public void setIndustryList(List<VoteMeIndustry> industryList) {
		this.industryList = industryList;
	}
	
	/**
	 * Both list references are stored as given, with no null check or copy.
	 */
	public VoteMeList(List<VoteMeComp> companyList,
			List<VoteMeIndustry> industryList) {
		super();
		this.companyList = companyList;
		this.industryList = industryList;
	}
	
	/**
	 * Leaves both lists null until they are set.
	 */
	public VoteMeList() {
		
	}
	@Override
	public String toString() {
		return "VoteMeList [companyList=" + companyList + ", industryList="
				+ industryList + "]";
	}
	
	
}
