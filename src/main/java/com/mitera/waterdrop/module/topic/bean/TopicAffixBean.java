/*
 * Serializable record of a topic attachment: two ids, two description strings, an image URL, a
 * list of TempBean and a list of CardBean. The list accessors hand out and store list references
 * directly, so callers share those lists with this object.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TopicAffixBean implements Serializable
{
	private long aid;
	private long topicId;
	private String guideDescription;
	private String subDescription;
	private String imgUrl;
	/**
	 * Starts as an empty list, so getTemplateList is non-null until setTemplateList replaces it,
	 * possibly with null.
	 */
	private List<TempBean> templateList = new ArrayList<TempBean>();
	/**
	 * Unlike templateList, this starts as null, so callers must null-check getCardDetailList.
	 */
	private List<CardBean> cardDetailList;
	public List<CardBean> getCardDetailList()
	{
		return cardDetailList;
	}
	public void setCardDetailList(List<CardBean> cardDetailList)
	{
		this.cardDetailList = cardDetailList;
	}
	public long getAid()
    {
    	return aid;
    }
	public void setAid(long aid)
    {
    	this.aid = aid;
    }
	public long getTopicId()
    {
    	return topicId;
    }
	public void setTopicId(long topicId)
    {
    	this.topicId = topicId;
    }
	public String getGuideDescription()
    {
    	return guideDescription;
    }
	public void setGuideDescription(String guideDescription)
    {
    	this.guideDescription = guideDescription;
    }
	public String getSubDescription()
    {
    	return subDescription;
    }
	public void setSubDescription(String subDescription)
    {
    	this.subDescription = subDescription;
    }
	public String getImgUrl()
    {
    	return imgUrl;
    }
	public void setImgUrl(String imgUrl)
    {
    	this.imgUrl = imgUrl;
    }
	public List<TempBean> getTemplateList()
    {
    	return templateList;
    }
	public void setTemplateList(List<TempBean> templateList)
    {
    	this.templateList = templateList;
    }
	
}
