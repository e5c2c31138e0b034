/*
 * Response model wrapping the login result bean. It can be built empty and filled through
 * setResult, or built with the result directly.
 */
package com.mitera.waterdrop.module.my.bean;

import com.mitera.waterdrop.base.BaseResponse;

/**
 * 登录返回的LoginBean
 */
public class LoginRespBean extends BaseResponse {

	private static final long serialVersionUID = 421009879302271922L;
	/** 登录结果集 */
	private LoginBean result;

	public LoginBean getResult() {
		return result;
	}

	public void setResult(LoginBean result) {
		this.result = result;
	}


	public LoginRespBean(LoginBean result) {
		super();
		this.result = result;
	}
	
	public LoginRespBean(){
		
	}

}
