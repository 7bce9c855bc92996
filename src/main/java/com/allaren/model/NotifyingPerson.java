/*
 * Bean for the sender of a message: id, nickname and head photo link, each a String with a plain
 * getter and setter and no checks.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * The person a message comes from.
 */
public class NotifyingPerson implements Serializable {
	private String id;
	private String nickname;
	/**
	 * Link text as given; it is null until set.
	 */
	private String headPhotoUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
}
