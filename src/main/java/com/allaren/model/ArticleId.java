package com.allaren.model;

import java.io.Serializable;

/**
 * Reply of publishing a post: the new post's id.
 */
public class ArticleId extends CommonResult implements Serializable {
	private String articleId;

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
}
