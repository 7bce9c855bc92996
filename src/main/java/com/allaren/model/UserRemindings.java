package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * The user's push reminders, in a fixed order.
 */
public class UserRemindings extends CommonResult implements Serializable {
	private List<UserReminding> userReminds;

	public List<UserReminding> getUserReminds() {
		return userReminds;
	}

	public void setUserReminds(List<UserReminding> userReminds) {
		this.userReminds = userReminds;
	}
}
