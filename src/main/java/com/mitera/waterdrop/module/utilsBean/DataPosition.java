/*
 * One node in a code and name tree. Its child list holds more nodes of the same type, so a region
 * list can nest to any depth. Children can be supplied through the constructor with three
 * arguments or through the setter.
 */
package com.mitera.waterdrop.module.utilsBean;

import java.io.Serializable;
import java.util.List;

/**
 * 地理位置列表
 * 
 */
public class DataPosition implements Serializable {

	/**
	 * Leaves code, name and children null until the setters fill them.
	 */
	public DataPosition() {
		super();
	}

	public DataPosition(String code, String name,
			List<DataPosition> subLevelModelList) {
		super();
		this.code = code;
		this.name = name;
		this.subLevelModelList = subLevelModelList;
	}

	/**
	 * 地理编码
	 */
	private String code;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 地区列表的子地区列表
	 */
	private List<DataPosition> subLevelModelList;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<DataPosition> getSubLevelModelList() {
		return subLevelModelList;
	}

	public void setSubLevelModelList(List<DataPosition> subLevelModelList) {
		this.subLevelModelList = subLevelModelList;
	}

	@Override
	public String toString() {
		// The list's own toString calls this method on each child, so the output prints the whole
		// subtree.
		return "DataPosition [code=" + code + ", name=" + name
				+ ", subLevelModelList=" + subLevelModelList + "]";
	}
}
