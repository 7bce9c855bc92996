/*
 * Bean for one entry of a Resources reply: type, id, version number, download path and two flags,
 * all held as Strings with plain accessors.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One entry of Resources: type, id, version number and download path; isExist and isNotEqual are
 * "1" or "0".
 */
public class Resource implements Serializable {
	private String type;
	private String resourceId;
	/**
	 * Kept as text; it is not parsed or compared here.
	 */
	private String versionNo;
	private String resourceUrl;
	/**
	 * A flag held as the String "1" or "0", so test it with equals; Boolean.parseBoolean would
	 * read "1" as false.
	 */
	private String isExist;
	/**
	 * Same "1"/"0" String form as isExist, tested the same way.
	 */
	private String isNotEqual;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getIsExist() {
		return isExist;
	}

	public void setIsExist(String isExist) {
		this.isExist = isExist;
	}

	public String getIsNotEqual() {
		return isNotEqual;
	}

	public void setIsNotEqual(String isNotEqual) {
		this.isNotEqual = isNotEqual;
	}
}
