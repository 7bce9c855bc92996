/*
 * Reply bean for one page of posts: a PagePara with the total page count and a list of
 * ArticleListInfo entries, on top of CommonResult's code and message.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of short post entries.
 */
public class SimpleArticlesWithPagePara extends CommonResult implements Serializable {
	/**
	 * Null until set, so check it before reading totalPages.
	 */
	private PagePara pages;
	private List<ArticleListInfo> articles;

	public PagePara getPages() {
		return pages;
	}

	public void setPages(PagePara pages) {
		this.pages = pages;
	}

	public List<ArticleListInfo> getArticles() {
		return articles;
	}

	public void setArticles(List<ArticleListInfo> articles) {
		this.articles = articles;
	}
}
