/*
 * Read-only serializable record of a user's id plus the industry and company it belongs to, each
 * as an id and a name. There are no setters or constructor arguments, so fields keep their
 * defaults (0 and null) unless written reflectively, as a deserializer does.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long userId;
    private long industryId;
    private String industryName;
    private long companyId;
    private String companyName;

    public long getUserId() {
        return userId;
    }

    public long getIndustryId() {
        return industryId;
    }

    public String getIndustryName() {
        return industryName;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }
}
