/*
 * Pairs one page of AccumulatePointsDetail entries with its PagePara paging data, on top of what
 * CommonResult holds. The constructor and setters store the references given, and the no-argument
 * constructor leaves both fields null.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class AccumulatePointsDetailWithPagePara extends CommonResult implements Serializable{
    private PagePara pages;
    private List<AccumulatePointsDetail> accumulatePoints;

    public AccumulatePointsDetailWithPagePara(PagePara pages, List<AccumulatePointsDetail> accumulatePoints) {
        this.pages = pages;
        this.accumulatePoints = accumulatePoints;
    }

    public AccumulatePointsDetailWithPagePara() {

    }

    public PagePara getPages() {
        return pages;
    }

    public void setPages(PagePara pages) {
        this.pages = pages;
    }

    /**
     * Returns the stored list itself, so a caller's edits show up in this object.
     */
    public List<AccumulatePointsDetail> getAccumulatePoints() {
        return accumulatePoints;
    }

    public void setAccumulatePoints(List<AccumulatePointsDetail> accumulatePoints) {
        this.accumulatePoints = accumulatePoints;
    }
}
