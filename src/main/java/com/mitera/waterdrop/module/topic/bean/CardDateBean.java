/*
 * Serializable holder of one creation time string that is already formatted, listed in AffixBean.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;

public class CardDateBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String createTimeStr;

    public String getCreateTimeStr() {
        return createTimeStr;
    }
}
