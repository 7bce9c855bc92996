/*
 * Reply bean for a trainer's profile. It adds to CommonResult's code and message seven String
 * fields (id, nickname, two photo links, phone, address, comments) and six int fields (three
 * counts, gender and two flags). The ints are primitives, so any field the reply omits reads as 0
 * rather than null.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * Reply with one trainer's details.
 */
public class Trainer extends CommonResult implements Serializable {
	private String id;
	private String nickname;
	private String backgroundPhotoUrl;
	private String headPhotoUrl;
	/**
	 * Phone number kept as a String, which preserves leading zeros and signs.
	 */
	private String mobilePhone;
	private String address;
	/**
	 * Free text about the trainer in one String, not a list of comment beans like the one on
	 * posts.
	 */
	private String comments;
	/**
	 * Counts default to 0 when unset.
	 */
	private int fansNum;
	private int concernedNum;
	private int studentNum;
	/**
	 * An int code, with no range checked here.
	 */
	private int gender;
	/**
	 * An int flag rather than a boolean, so test its value explicitly; 0 is also the unset
	 * default.
	 */
	private int isMyTrainer;
	/**
	 * Same int flag form as isMyTrainer, with 0 as the unset default.
	 */
	private int isConcerned;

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

	public String getBackgroundPhotoUrl() {
		return backgroundPhotoUrl;
	}

	public void setBackgroundPhotoUrl(String backgroundPhotoUrl) {
		this.backgroundPhotoUrl = backgroundPhotoUrl;
	}

	public String getHeadPhotoUrl() {
		return headPhotoUrl;
	}

	public void setHeadPhotoUrl(String headPhotoUrl) {
		this.headPhotoUrl = headPhotoUrl;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getFansNum() {
		return fansNum;
	}

	public void setFansNum(int fansNum) {
		this.fansNum = fansNum;
	}

	public int getConcernedNum() {
		return concernedNum;
	}

	public void setConcernedNum(int concernedNum) {
		this.concernedNum = concernedNum;
	}

	public int getStudentNum() {
		return studentNum;
	}

	public void setStudentNum(int studentNum) {
		this.studentNum = studentNum;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getIsMyTrainer() {
		return isMyTrainer;
	}

	public void setIsMyTrainer(int isMyTrainer) {
		this.isMyTrainer = isMyTrainer;
	}

	public int getIsConcerned() {
		return isConcerned;
	}

	public void setIsConcerned(int isConcerned) {
		this.isConcerned = isConcerned;
	}
}
