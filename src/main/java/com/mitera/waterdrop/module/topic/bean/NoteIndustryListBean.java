/*
 * Extends NoteListBean with one IndustryBean field, read and written through a plain getter and
 * setter.
 */
package com.mitera.waterdrop.module.topic.bean;

public class NoteIndustryListBean extends NoteListBean
{
	private IndustryBean industry;

    public IndustryBean getIndustry()
    {
    	return industry;
    }

    public void setIndustry(IndustryBean industry)
    {
    	this.industry = industry;
    }
}
