/*
 * BaseResponse payload that groups vote results two ways, as a list of VoteMeComp per company and
 * a list of VoteMeIndustry per industry. VoteStatistics carries it as its single field.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

import java.util.List;

public class VoteMeList extends BaseResponse
{
	private static final long serialVersionUID = 1287235168052373915L;
	
	private List<VoteMeComp> companyList;
	private List<VoteMeIndustry> industryList;
	
    public List<VoteMeComp> getCompanyList()
    {
    	return companyList;
    }
    public void setCompanyList(List<VoteMeComp> companyList)
    {
    	this.companyList = companyList;
    }
    public List<VoteMeIndustry> getIndustryList()
    {
    	return industryList;
    }
    public void setIndustryList(List<VoteMeIndustry> industryList)
    {
    	this.industryList = industryList;
    }

    /**
     * Stores both references as given, without copying; either may be null and is kept as null.
     */
    public VoteMeList(List<VoteMeComp> companyList,
            List<VoteMeIndustry> industryList)
    {
    	this.companyList = companyList;
    	this.industryList = industryList;
    }
    
    

    public VoteMeList()
    {
    	super();
    }
	@Override
	public String toString() {
		return "VoteMeList [companyList=" + companyList + ", industryList="
				+ industryList + "]";
	}
    
    
	
}
