/*
 * Response model that carries the company name list as a single string rather than a parsed list.
 * It implements Serializable, and its toString prints that string.
 */
package com.mitera.waterdrop.module.my.bean;

import com.mitera.waterdrop.base.BaseResponse;

import java.io.Serializable;

/**
 * 获取公司列表
 *	
 * 
 */
public class CompNameListBean extends BaseResponse implements Serializable {

	private static final long serialVersionUID = -1817650743774096428L;
	/**
	 * 公司名称列表
	 */
	private String companyNameList;

	public String getCompanyNameList() {
		return companyNameList;
	}
	public void setCompanyNameList(String companyNameList) {
		this.companyNameList = companyNameList;
	}
	
	
	public CompNameListBean(String companyNameList) {
		this.companyNameList = companyNameList;
	}
	public CompNameListBean(){
		
	}
	@Override
	public String toString() {
		return "CompNameListBean [companyNameList=" + companyNameList + "]";
	}
		
}
