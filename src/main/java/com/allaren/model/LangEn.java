/*
 * Root of the English region tree, the same shape as LangCn: a list of Provinces down to
 * districts.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * English region table.
 */
public class LangEn implements Serializable {
	private List<Provinces> provinces;

	public List<Provinces> getProvinces() {
		return provinces;
	}

	public void setProvinces(List<Provinces> provinces) {
		this.provinces = provinces;
	}
}
