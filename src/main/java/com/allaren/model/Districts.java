/*
 * Leaf of the region tree, holding a district's name and code; each CityLists owns a list of
 * these.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * A district.
 */
public class Districts implements Serializable {
	private String name;
	private String code;

	/**
	 * Takes name before code; both are Strings, so swapped arguments are not caught.
	 */
	public Districts(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public Districts() {
	}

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
}
