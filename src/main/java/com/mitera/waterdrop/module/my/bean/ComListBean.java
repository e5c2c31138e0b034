/*
 * Response model carrying two lists: company names and followed companies with their details. Both
 * start as empty lists, so the getters return a list unless a setter has stored null.
 */
package com.mitera.waterdrop.module.my.bean;

import com.mitera.waterdrop.base.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注公司列表
 *	
 * 
 */
public class ComListBean extends BaseResponse {

	private List<ComNameBean> companyNameList = new ArrayList<ComNameBean>();
	/**
	 * 关注公司列表
	 */
	private List<FocusComBean> companyList = new ArrayList<FocusComBean>();
	
	public List<ComNameBean> getCompanyNameList() {
		return companyNameList;
	}

	public void setCompanyNameList(List<ComNameBean> companyNameList) {
		this.companyNameList = companyNameList;
	}

	public List<FocusComBean> getCompanyList() {
		return companyList;
	}

	public void setCompanyList(List<FocusComBean> companyList) {
		this.companyList = companyList;
	}
}
