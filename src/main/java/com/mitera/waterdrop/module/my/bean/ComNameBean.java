/*
 * Serializable code and name pair; here code is a String, while FocusComBean and AtCompanyBean
 * hold a long code.
 */
package com.mitera.waterdrop.module.my.bean;

import java.io.Serializable;

public class ComNameBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
