/*
 * Reply bean with one companyId, laid out the same as ChangeCompBean but a separate type.
 */
package com.mitera.waterdrop.module.my.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class UpdateIndustryCompBean extends BaseResponse {

    private static final long serialVersionUID = 1L;

    private long companyId;

    public long getCompanyId() {
        return companyId;
    }
}
