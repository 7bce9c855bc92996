/*
 * Root of the Chinese region tree: a list of Provinces, each holding its cities and their
 * districts.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * Chinese region table.
 */
public class LangCn implements Serializable {
	private List<Provinces> provinces;

	public List<Provinces> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<Provinces> provinces) {
		this.provinces = provinces;
	}
}
