/*
 * Bean for one catalogue entry with id, image link and name, all Strings with plain accessors.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * One entry of the selection catalogue.
 */
public class SelectionCatalog implements Serializable {
	private String id;
	/**
	 * Link text as delivered; nothing here resolves or checks it.
	 */
	private String imageUrl;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
