/*
 * The logged-in user's id plus the company and industry they belong to. userId is read-only, while
 * the company and industry ids and names each have setters, so a change of company or industry can
 * be written into this object. Each id and its name are separate fields, and the class does not
 * keep them in step.
 */
package com.mitera.waterdrop.module.my.bean;

public class LoginUserBean {

    private long userId;
    private long companyId;
    private String companyName;
    private long industryId;
    private String industryName;

    public long getUserId() {
        return userId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public long getIndustryId() {
        return industryId;
    }

    public void setIndustryId(long industryId) {
        this.industryId = industryId;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }
}
