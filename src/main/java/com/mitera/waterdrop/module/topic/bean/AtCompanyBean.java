/*
 * Serializable company reference with a numeric code and a name, carried by NoteBean as atCompany.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;

public class AtCompanyBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long code;
    private String name;

    public long getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
