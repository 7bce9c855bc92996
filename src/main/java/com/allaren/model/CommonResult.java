package com.allaren.model;

import java.io.Serializable;

/**
 * Base of every reply: code 200 means ok, 401 means the login has to be renewed, anything else
 * comes with a message to show.
 */
public class CommonResult implements Serializable {
	private int code;
	private String message;

	public CommonResult() {
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
