/*
 * One row of the energy ranking: the user's identity fields plus consumeEnergy, held as a plain
 * serializable bean with no logic; UserCalWithPagePara carries a page of these rows.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One user of the ranking with the energy consumed.
 */
public class UserCal implements Serializable {
	private String id;
	private String nickname;
	private String headPhotoUrl;
	/**
	 * An int, so it reads 0 until set.
	 */
	private int consumeEnergy;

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

	public int getConsumeEnergy() {
		return consumeEnergy;
	}

	public void setConsumeEnergy(int consumeEnergy) {
		this.consumeEnergy = consumeEnergy;
	}
}
