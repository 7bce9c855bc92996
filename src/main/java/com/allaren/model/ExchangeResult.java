package com.allaren.model;

import java.io.Serializable;

/**
 * Reply of an exchange: the deal id.
 */
public class ExchangeResult extends CommonResult implements Serializable {
	private String dealId;

	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
}
