package com.allaren.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply with the home screen's user. currPrograms starts as an empty list, not null, because
 * callers compare its toString() with "[]".
 */
public class MainUser extends CommonResult implements Serializable {
	private String userId;
	private String nickname;
	private String headPhotoUrl;
	private List<UserProgrom> currPrograms = new ArrayList<UserProgrom>();

	public MainUser() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	public List<UserProgrom> getCurrPrograms() {
		return currPrograms;
	}

	public void setCurrPrograms(List<UserProgrom> currPrograms) {
		this.currPrograms = currPrograms;
	}
}
