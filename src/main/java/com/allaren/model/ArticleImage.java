package com.allaren.model;

import java.io.Serializable;

/**
 * One image of a post, as a relative path.
 */
public class ArticleImage implements Serializable {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
