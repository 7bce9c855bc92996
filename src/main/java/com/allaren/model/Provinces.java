/*
 * Top level below LangCn and LangEn in the region tree: a province's name and code plus its
 * CityLists, each of which lists its Districts.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * A province and its cities.
 */
public class Provinces implements Serializable {
	private String name;
	private String code;
	/**
	 * Null until set; the setter keeps the given list itself.
	 */
	private List<CityLists> cities;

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

	public List<CityLists> getCities() {
		return cities;
	}

	public void setCities(List<CityLists> cities) {
		this.cities = cities;
	}
}
