package com.allaren.model;

import java.io.Serializable;

/**
 * One entry of the points history: where the points came from, the change and the time.
 */
public class AccumulatePointsDetail implements Serializable {
	private String itemName;
	private int accumulatePoints;
	private String createdTime;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getAccumulatePoints() {
		return accumulatePoints;
	}

	public void setAccumulatePoints(int accumulatePoints) {
		this.accumulatePoints = accumulatePoints;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}
}
