/*
 * Pairs one PagePara with a list of MyCommodity entries inside a Serializable CommonResult
 * subtype, the same shape as ExercisesWithPagePara and ProgramUserChoosed.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class MyCommodityWithPagePara extends CommonResult implements Serializable {
	private PagePara pages;
	private List<MyCommodity> commodities;

	public MyCommodityWithPagePara(PagePara pages,
			List<MyCommodity> commodities) {
		this.pages = pages;
		this.commodities = commodities;
	}

	public PagePara getPages() {
		return pages;
	}

	public void setPages(PagePara pages) {
		this.pages = pages;
	}

	public List<MyCommodity> getCommodities() {
		return commodities;
	}

	public void setCommodities(List<MyCommodity> commodities) {
		this.commodities = commodities;
	}
	/**
	 * Leaves pages and commodities null until the setters run.
	 */
	public MyCommodityWithPagePara(){
		
	}
}
