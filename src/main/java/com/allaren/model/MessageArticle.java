/*
 * Bean that names the post a message points to by its id, together with that post's images as
 * ArticleImage entries.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * The post a message refers to.
 */
public class MessageArticle implements Serializable {
	private String articleId;
	/**
	 * Null until set, and stored without copying.
	 */
	private List<ArticleImage> images;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public List<ArticleImage> getImages() {
		return images;
	}

	public void setImages(List<ArticleImage> images) {
		this.images = images;
	}
}
