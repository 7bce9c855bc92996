/*
 * Wraps a list of AccumulatePointsItem on top of CommonResult. The constructor and setter store
 * the given list reference, and the getter hands back that same list, so a caller's edits show up
 * here.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class AccumulatePointsItems extends CommonResult implements Serializable{

    private List<AccumulatePointsItem> accumulatePointsItems;

    public AccumulatePointsItems(List<AccumulatePointsItem> accumulatePointsItems) {
        this.accumulatePointsItems = accumulatePointsItems;
    }

    public AccumulatePointsItems() {
    }

    public List<AccumulatePointsItem> getAccumulatePointsItems() {
        return accumulatePointsItems;
    }

    public void setAccumulatePointsItems(List<AccumulatePointsItem> accumulatePointsItems) {
        this.accumulatePointsItems = accumulatePointsItems;
    }
}
