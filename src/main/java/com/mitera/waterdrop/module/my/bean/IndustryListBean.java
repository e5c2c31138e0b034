/*
 * Reply bean that adds no fields, so only code, message and isVaild can be read from it.
 */
package com.mitera.waterdrop.module.my.bean;

import com.mitera.waterdrop.base.BaseResponse;

public class IndustryListBean extends BaseResponse {

    private static final long serialVersionUID = 1L;
}
