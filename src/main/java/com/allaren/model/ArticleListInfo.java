package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * Short entry of a post: its id and its images (the grid shows the first).
 */
public class ArticleListInfo implements Serializable {
	private String id;
	private List<ArticleImage> images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<ArticleImage> getImages() {
		return images;
	}

	public void setImages(List<ArticleImage> images) {
		this.images = images;
	}
}
