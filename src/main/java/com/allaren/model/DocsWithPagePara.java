/*
 * Pairs one page of ConfigDocWitAnalytics entries with its PagePara paging data, on top of
 * CommonResult. Each entry bundles a ConfigDoc with its ConfigDocAnalytics.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class DocsWithPagePara extends CommonResult implements Serializable{
    private PagePara pages;
    private List<ConfigDocWitAnalytics> docs;

    public DocsWithPagePara(PagePara pages, List<ConfigDocWitAnalytics> docs) {
        this.pages = pages;
        this.docs = docs;
    }

    public DocsWithPagePara() {
    }

    public PagePara getPages() {
        return pages;
    }

    public void setPages(PagePara pages) {
        this.pages = pages;
    }

    public List<ConfigDocWitAnalytics> getDocs() {
        return docs;
    }

    public void setDocs(List<ConfigDocWitAnalytics> docs) {
        this.docs = docs;
    }
}
