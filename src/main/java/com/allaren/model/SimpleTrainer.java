/*
 * Short trainer bean with id, head photo link and nickname, each a String with a plain accessor
 * pair; Trainer carries the full profile.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * Short trainer entry of the discover page.
 */
public class SimpleTrainer implements Serializable {
	private String id;
	/**
	 * Link text as given; it is null until set.
	 */
	private String headPhotoUrl;
	private String nickname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
