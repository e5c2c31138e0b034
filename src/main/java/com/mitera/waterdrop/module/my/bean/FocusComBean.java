/*
 * Followed entry with a numeric code, a name and a hasNew flag; hasNew is the only field with a
 * setter, so callers can change it locally.
 */
package com.mitera.waterdrop.module.my.bean;

public class FocusComBean {

    private long code;
    private String name;
    private boolean hasNew;

    public long getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isHasNew() {
        return hasNew;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }
}
