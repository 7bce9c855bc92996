/*
 * Plain serializable bean for one points task: a type code, a display name and the points it is
 * worth, each in a private field with its own getter and setter.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One points task. Items with itemType "1" form the first group.
 */
public class AccumulatePointsItem implements Serializable {
	/**
	 * Kept as a String, so type codes are compared with equals rather than ==.
	 */
	private String itemType;
	private String itemName;
	/**
	 * A primitive int, so an item whose points were never set reads as 0, not null.
	 */
	private int accumulatePoints;

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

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
}
