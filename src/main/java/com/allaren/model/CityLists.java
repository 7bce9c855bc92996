/*
 * Middle level of the region tree: each Provinces holds CityLists, and each CityLists holds its
 * Districts, with a name and a code at every level.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * A city and its districts.
 */
public class CityLists implements Serializable {
	private String name;
	private String code;
	/**
	 * Null until set; the setter keeps the caller's list itself.
	 */
	private List<Districts> districts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<Districts> getDistricts() {
		return districts;
	}

	public void setDistricts(List<Districts> districts) {
		this.districts = districts;
	}
}
