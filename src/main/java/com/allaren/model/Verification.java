/*
 * Reply that adds one text field, the verification code, to the CommonResult fields; it stays null
 * until set.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * Reply carrying a verification code.
 */
public class Verification extends CommonResult implements Serializable {
	private String verifiCode;

	public String getVerifiCode() {
		return verifiCode;
	}

	public void setVerifiCode(String verifiCode) {
		this.verifiCode = verifiCode;
	}
}
