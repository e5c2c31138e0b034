/*
 * Post list reply extended with the CompanyBean the posts belong to.
 */
package com.mitera.waterdrop.module.topic.bean;

public class NoteComListBean extends NoteListBean {

    private CompanyBean company;

    public CompanyBean getCompany() {
        return company;
    }
}
