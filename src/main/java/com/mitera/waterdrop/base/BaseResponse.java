/*
 * Status code and message shared by the reply beans that extend it.
 */
package com.mitera.waterdrop.base;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True only when code equals 1, so a reply whose code stayed at the default 0 counts as not
     * valid.
     */
    public boolean isVaild() {
        return code == 1;
    }
}
