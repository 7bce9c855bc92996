package com.allaren.model;

import java.io.Serializable;

/**
 * Reply of a lottery draw: result "1" means a win; dealId is the deal id.
 */
public class LotteryResult extends CommonResult implements Serializable {
	private String result;
	private String dealId;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDealId() {
		return dealId;
	}

	public void setDealId(String dealId) {
		this.dealId = dealId;
	}
}
