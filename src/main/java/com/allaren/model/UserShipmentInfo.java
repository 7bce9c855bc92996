/*
 * Reply carrying a user's shipment address: the CommonResult fields plus recipient, street
 * address, phone and region codes, all held as strings with plain accessors and no validation.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * The user's shipment address.
 */
public class UserShipmentInfo extends CommonResult implements Serializable {
	/**
	 * Codes are kept as strings, so a leading zero in a code survives unchanged.
	 */
	private String countryCode;
	private String shipmentPerson;
	private String shipmentAddress;
	/**
	 * Stored as text, so formatting such as a leading plus sign or spaces is kept exactly as
	 * given.
	 */
	private String contactTel;
	/**
	 * Province, city and district codes are separate fields; nothing here checks that they belong
	 * together or match the country.
	 */
	private String provinceCode;
	private String cityCode;
	private String districtCode;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getShipmentPerson() {
		return shipmentPerson;
	}

	public void setShipmentPerson(String shipmentPerson) {
		this.shipmentPerson = shipmentPerson;
	}

	public String getShipmentAddress() {
		return shipmentAddress;
	}

	public void setShipmentAddress(String shipmentAddress) {
		this.shipmentAddress = shipmentAddress;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrictCode() {
		return districtCode;
	}

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}
}
