/*
 * One push reminder setting held as a plain bean; isEnabled is an int flag rather than a boolean
 * and reads 0 when never set, which is not the on value.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One reminder: isEnabled 1 means on; remindingTime starts with HH:mm.
 */
public class UserReminding implements Serializable {
	private int isEnabled;
	private String remindingTime;

	public int getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(int isEnabled) {
		this.isEnabled = isEnabled;
	}

	public String getRemindingTime() {
		return remindingTime;
	}

	public void setRemindingTime(String remindingTime) {
		this.remindingTime = remindingTime;
	}
}
