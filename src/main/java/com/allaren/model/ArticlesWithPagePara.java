/*
 * Pairs one page of ArticleDetail entries with its PagePara paging data, on top of CommonResult.
 * The constructor and setters store the given references, and the no-argument constructor leaves
 * both fields null.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ArticlesWithPagePara extends CommonResult implements Serializable{

    private PagePara pages;
    private List<ArticleDetail> articles;

    public ArticlesWithPagePara(PagePara pages, List<ArticleDetail> articles) {
        this.pages = pages;
        this.articles = articles;
    }

    public ArticlesWithPagePara() {
    }

    public PagePara getPages() {
        return pages;
    }

    public void setPages(PagePara pages) {
        this.pages = pages;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ArticleDetail> getArticles() {
        return articles;
    }

    public void setArticles(List<ArticleDetail> articles) {
        this.articles = articles;
    }
}
