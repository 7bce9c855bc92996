/*
 * Bean for one prize the user holds: name, amount, deal time, shipment status code, image link and
 * deal id, all kept as Strings.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One of my prizes. dealTime is a String starting with ddMMyyyy.
 */
public class MyCommodity implements Serializable {
	private String name;
	/**
	 * A String, not a number, so it has to be parsed before any arithmetic.
	 */
	private String amount;
	/**
	 * Code that reads the ddMMyyyy prefix has to guard against a null or a too-short string.
	 */
	private String dealTime;
	/**
	 * Status code kept as a String; no values are checked here.
	 */
	private String shipmentStatusId;
	private String imageUrl;
	private String commodityDealId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getShipmentStatusId() {
		return shipmentStatusId;
	}

	public void setShipmentStatusId(String shipmentStatusId) {
		this.shipmentStatusId = shipmentStatusId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getCommodityDealId() {
		return commodityDealId;
	}

	public void setCommodityDealId(String commodityDealId) {
		this.commodityDealId = commodityDealId;
	}
}
