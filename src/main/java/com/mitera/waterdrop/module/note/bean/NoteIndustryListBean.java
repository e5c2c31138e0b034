/*
 * Adds one IndustryBean field to everything NoteListBean carries, with its own getter and setter.
 */
package com.mitera.waterdrop.module.note.bean;

public class NoteIndustryListBean extends NoteListBean {
    private IndustryBean industry;

    public IndustryBean getIndustry() {
        return industry;
    }

    public void setIndustry(IndustryBean industry) {
        this.industry = industry;
    }
}
