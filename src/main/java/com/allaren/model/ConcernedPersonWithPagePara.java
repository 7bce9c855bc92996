/*
 * Pairs one page of ConcernedPersonListInfo entries with its PagePara paging data, on top of
 * CommonResult. The no-argument constructor leaves both fields null.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ConcernedPersonWithPagePara extends CommonResult implements Serializable{
    private PagePara pages;
    /**
     * The getter returns this same list, so a caller's edits show up in this object.
     */
    private List<ConcernedPersonListInfo> concernedPersons;

    public ConcernedPersonWithPagePara(PagePara pages, List<ConcernedPersonListInfo> concernedPersons) {
        this.pages = pages;
        this.concernedPersons = concernedPersons;
    }

    public ConcernedPersonWithPagePara() {
    }

    public PagePara getPages() {
        return pages;
    }

    public void setPages(PagePara pages) {
        this.pages = pages;
    }

    public List<ConcernedPersonListInfo> getConcernedPersons() {
        return concernedPersons;
    }

    public void setConcernedPersons(List<ConcernedPersonListInfo> concernedPersons) {
        this.concernedPersons = concernedPersons;
    }
}
