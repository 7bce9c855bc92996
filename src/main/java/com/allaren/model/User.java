/*
 * Plain serializable profile bean, also carried inside UserWithConcern; each field is set and read
 * only through its own accessor, and no method validates or links the values, so conventions such
 * as -1 for an unfilled height hold only if whoever fills the object follows them.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * A user's profile. gender is 0 for man and 1 for woman; height and weight are -1 when not filled
 * in.
 */
public class User implements Serializable {
	private String id;
	private String nickname;
	private String headPhotoUrl;
	private String backgroundPhotoUrl;
	private String invitationCode;
	/**
	 * This class accepts any string here; DateTimePickDialogUtil produces yyyy-MM-dd text for date
	 * fields, but the format is not enforced.
	 */
	private String birthdate;
	/**
	 * Text rather than a number, unlike height and weight, so any unit or formatting arrives
	 * unchanged.
	 */
	private String sandbagWeight;
	/**
	 * Defaults to 0 when never set, which the convention above reads as man, so an absent gender
	 * cannot be told apart from a real one.
	 */
	private int gender;
	/**
	 * Defaults to 0, not -1, when never set, so only an explicit -1 marks the value as not filled
	 * in; the same holds for weight.
	 */
	private int height;
	private int weight;
	/**
	 * These counters and the rank are plain ints that default to 0 until set; nothing here keeps
	 * them in step with any list.
	 */
	private int accumulatePoints;
	private int rank;
	private int fansNum;
	private int concernedNum;
	private int trainerNum;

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

	public String getBackgroundPhotoUrl() {
		return backgroundPhotoUrl;
	}

	public void setBackgroundPhotoUrl(String backgroundPhotoUrl) {
		this.backgroundPhotoUrl = backgroundPhotoUrl;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getSandbagWeight() {
		return sandbagWeight;
	}

	public void setSandbagWeight(String sandbagWeight) {
		this.sandbagWeight = sandbagWeight;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getAccumulatePoints() {
		return accumulatePoints;
	}

	public void setAccumulatePoints(int accumulatePoints) {
		this.accumulatePoints = accumulatePoints;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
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

	public int getTrainerNum() {
		return trainerNum;
	}

	public void setTrainerNum(int trainerNum) {
		this.trainerNum = trainerNum;
	}
}
