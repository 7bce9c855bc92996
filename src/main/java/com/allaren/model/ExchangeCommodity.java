/*
 * Bean for one commodity offered for points: id, name, image link, points price and amount left.
 * LotteryCommodity extends it without adding fields, so any change here also changes lottery
 * entries.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * A commodity to exchange for points: points needed and amount left.
 */
public class ExchangeCommodity implements Serializable {
	private String id;
	private String name;
	private String imageUrl;
	/**
	 * Points needed; an int that defaults to 0.
	 */
	private int accumulatePoints;
	/**
	 * Amount left; it reads 0 both when stock is out and when it was never set.
	 */
	private int balance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getAccumulatePoints() {
		return accumulatePoints;
	}

	public void setAccumulatePoints(int accumulatePoints) {
		this.accumulatePoints = accumulatePoints;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}
}
