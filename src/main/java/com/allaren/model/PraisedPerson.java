/*
 * Holds four strings describing one person: id, nickname, headPhotoUrl and concernedStatus. The
 * four-argument constructor fills them in that order, and each field also has its own getter and
 * setter.
 */
package com.allaren.model;

import java.io.Serializable;

public class PraisedPerson implements Serializable {
	private String id;
	private String nickname;
	private String headPhotoUrl;
	private String concernedStatus;

	/**
	 * All parameters are String, so arguments passed out of order still compile and land in the
	 * wrong fields.
	 */
	public PraisedPerson(String id, String nickname, String headPhotoUrl,
			String concernedStatus) {
		this.id = id;
		this.nickname = nickname;
		this.headPhotoUrl = headPhotoUrl;
		this.concernedStatus = concernedStatus;
	}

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

	public String getConcernedStatus() {
		return concernedStatus;
	}

	public void setConcernedStatus(String concernedStatus) {
		this.concernedStatus = concernedStatus;
	}
	public PraisedPerson(){
		
	}
}
