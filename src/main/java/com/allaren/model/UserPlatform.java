/*
 * Binding state of one third-party platform account as a plain bean: an int flag plus the openId
 * text; an unset status reads 0, which is not the bound value.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One third-party platform: bindingStatus 1 means bound.
 */
public class UserPlatform implements Serializable {
	private int bindingStatus;
	private String openId;

	public int getBindingStatus() {
		return bindingStatus;
	}

	public void setBindingStatus(int bindingStatus) {
		this.bindingStatus = bindingStatus;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
