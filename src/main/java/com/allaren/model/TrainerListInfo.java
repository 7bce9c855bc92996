/*
 * Carries one trainer entry of a list as a plain serializable bean: each field has a getter and a
 * setter, and no code here checks, converts or derives any value.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One trainer of a list. distance is a number of kilometres as a String; studentNum -1 means not
 * shown.
 */
public class TrainerListInfo implements Serializable {
	private String id;
	private String nickname;
	private String headPhotoUrl;
	/**
	 * Kept as text, so a caller that needs to compare or sort by distance must parse it first.
	 */
	private String distance;
	/**
	 * As a primitive it reads 0 until set, so a row that never received a count cannot be told
	 * apart from one with zero students.
	 */
	private int studentNum;
	private int gender;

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

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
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
}
