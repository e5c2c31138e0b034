/*
 * Response carrying an upgrade flag as an int, a download address and a float config value, along
 * with any fields inherited from BaseResponse.
 */
package com.mitera.waterdrop.module.utilsBean;

import com.mitera.waterdrop.base.BaseResponse;

public class UpgradeItem extends BaseResponse {

	/**
	 * Fixed, so that serialized responses stay readable while this number is unchanged.
	 */
	private static final long serialVersionUID = 643765101340696339L;

	/**
	 * 是否升级
	 */
	private int appUpgrade;

	/**
	 * 下载地址
	 */
	private String upgradeUrl;

	/**
	 * 升级版本比率
	 */
	private float config;

	public int getAppUpgrade() {
		return appUpgrade;
	}

	public void setAppUpgrade(int appUpgrade) {
		this.appUpgrade = appUpgrade;
	}

	public String getUpgradeUrl() {
		return upgradeUrl;
	}

	public void setUpgradeUrl(String upgradeUrl) {
		this.upgradeUrl = upgradeUrl;
	}

	public float getConfig() {
		return config;
	}

	public void setConfig(float config) {
		this.config = config;
	}

}
