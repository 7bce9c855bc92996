package com.allaren.model;

import java.io.Serializable;

/**
 * One tag name of the documents.
 */
public class ConfigDocTagName implements Serializable {
	private String tagName;

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
