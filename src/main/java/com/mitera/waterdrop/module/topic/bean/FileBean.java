/*
 * Reply bean returning one fileId, which stays 0 unless filled in.
 */
package com.mitera.waterdrop.module.topic.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class FileBean extends BaseResponse {

    private static final long serialVersionUID = 1L;

    private long fileId;

    public long getFileId() {
        return fileId;
    }
}
