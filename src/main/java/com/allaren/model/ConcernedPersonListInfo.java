/*
 * Bean for one person in a people list: id, login id, nickname, gender, head photo link and follow
 * status. It can be filled in one step through the six-argument constructor, or field by field
 * through the no-argument constructor and the setters.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * A person in the followed / fans / chat lists. concernedStatus "0" means not followed.
 */
public class ConcernedPersonListInfo implements Serializable {
	private String id;
	/**
	 * Login id, distinct from the record id above.
	 */
	private String userLoginId;
	private String nickname;
	/**
	 * An int code; no values are checked here.
	 */
	private int gender;
	private String headPhotoUrl;
	private String concernedStatus;

	/**
	 * Arguments follow the field order; id, userLoginId and nickname are all Strings, so swapped
	 * arguments still compile.
	 */
	public ConcernedPersonListInfo(String id, String userLoginId, String nickname, int gender,
			String headPhotoUrl, String concernedStatus) {
		this.id = id;
		this.userLoginId = userLoginId;
		this.nickname = nickname;
		this.gender = gender;
		this.headPhotoUrl = headPhotoUrl;
		this.concernedStatus = concernedStatus;
	}

	/**
	 * Leaves every field at its default, null or 0 for gender, so the setters can fill it.
	 */
	public ConcernedPersonListInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserLoginId() {
		return userLoginId;
	}

	public void setUserLoginId(String userLoginId) {
		this.userLoginId = userLoginId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	public String getConcernedStatus() {
		return concernedStatus;
	}

	public void setConcernedStatus(String concernedStatus) {
		this.concernedStatus = concernedStatus;
	}
}
