/*
 * Reply bean that extends CommonResult with the values returned after login or registration, each
 * in a private String field with a plain accessor pair.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * Reply of login and registration: user id, login id, access token, password and invitation code.
 */
public class SimpleUser extends CommonResult implements Serializable {
	/**
	 * Account id, kept apart from userLoginId.
	 */
	private String userId;
	private String userLoginId;
	/**
	 * A plain String with no expiry or format data of its own.
	 */
	private String accessToken;
	/**
	 * Stored and returned as given; since the class is Serializable and the field is not
	 * transient, it is written out wherever the object is serialized.
	 */
	private String password;
	private String invitationCode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}
}
