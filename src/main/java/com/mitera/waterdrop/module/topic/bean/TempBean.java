/*
 * Serializable file id, image url and text content, all read-only and null or 0 unless filled in.
 */
package com.mitera.waterdrop.module.topic.bean;

import java.io.Serializable;

public class TempBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long fileId;
    private String imgUrl;
    private String content;

    public long getFileId() {
        return fileId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getContent() {
        return content;
    }
}
