/*
 * Holds the option lists used for choices such as region, experience, degree, position, sex, job
 * type, company type, industry and scale. Every list uses DataPosition entries, so each list item
 * is a code and name pair that can have its own children. The accessors only store and return the
 * list reference: they make no copy and supply no default. A list that was never set stays null,
 * so callers must check for null before they iterate. The class is Serializable, so the whole
 * object, with every nested DataPosition tree, can be serialized as one graph.
 */
package com.mitera.waterdrop.module.utilsBean;

import java.io.Serializable;
import java.util.List;

/**
 * 省市,地区列表,职务,性别,工作经验,学历
 * 
 */
public class DataConfig implements Serializable {
	/**
	 * Set explicitly, so that instances serialized before a compatible field change can still be
	 * read back as long as this number stays the same.
	 */
	private static final long serialVersionUID = -2701679436146267992L;

	/**
	 * 地区列表
	 */
	private List<DataPosition> city;

	/**
	 * 工作经验
	 */
	private List<DataPosition> experience;

	/**
	 * 学历
	 */
	private List<DataPosition> degree;

	/**
	 * 职务
	 */
	private List<DataPosition> position;

	/**
	 * 性别
	 */
	private List<DataPosition> sex;

	/**
	 * 是否全职
	 */
	private List<DataPosition> jobType;
	/**
	 * 公司名称
	 */
	private List<DataPosition> companyNameList;
	/**
	 * 公司列表
	 */
	private List<DataPosition> type;

	/**
	 * 行业列表
	 */
	private List<DataPosition> industry;

	/**
	 * 规模
	 */
	private List<DataPosition> scale;

	/**
	 * 行业头文件地址
	 */
	private List<DataPosition> industryHeader;

	/**
	 * Returns the stored list itself, so a caller that changes it also changes this object's
	 * state.
	 */
	public List<DataPosition> getCompanyNameList() {
		return companyNameList;
	}

	public void setCompanyNameList(List<DataPosition> companyNameList) {
		this.companyNameList = companyNameList;
	}

	public List<DataPosition> getType() {
		return type;
	}

	public void setType(List<DataPosition> type) {
		this.type = type;
	}

	public List<DataPosition> getIndustry() {
		return industry;
	}

	public void setIndustry(List<DataPosition> industry) {
		this.industry = industry;
	}

	public List<DataPosition> getScale() {
		return scale;
	}

	public void setScale(List<DataPosition> scale) {
		this.scale = scale;
	}

	public List<DataPosition> getIndustryHeader() {
		return industryHeader;
	}

	public void setIndustryHeader(List<DataPosition> industryHeader) {
		this.industryHeader = industryHeader;
	}

	public List<DataPosition> getCity() {
		return city;
	}

	public void setCity(List<DataPosition> city) {
		this.city = city;
	}

	public List<DataPosition> getExperience() {
		return experience;
	}

	public void setExperience(List<DataPosition> experience) {
		this.experience = experience;
	}

	public List<DataPosition> getDegree() {
		return degree;
	}

	public void setDegree(List<DataPosition> degree) {
		this.degree = degree;
	}

	public List<DataPosition> getPosition() {
		return position;
	}

	public void setPosition(List<DataPosition> position) {
		this.position = position;
	}

	public List<DataPosition> getSex() {
		return sex;
	}

	public void setSex(List<DataPosition> sex) {
		this.sex = sex;
	}

	public List<DataPosition> getJobType() {
		return jobType;
	}

	public void setJobType(List<DataPosition> jobType) {
		this.jobType = jobType;
	}

}
