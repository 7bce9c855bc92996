/*
 * Reply wrapping another user's User profile together with the caller's follow state;
 * concernedStatus is a String, so callers test it with string equality, not as a number.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * Reply with another user's profile. concernedStatus "1" means followed.
 */
public class UserWithConcern extends CommonResult implements Serializable {
	private User user;
	private String concernedStatus;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getConcernedStatus() {
		return concernedStatus;
	}

	public void setConcernedStatus(String concernedStatus) {
		this.concernedStatus = concernedStatus;
	}
}
