/*
 * Reply for one page of trainers: the CommonResult fields, plus the paging data in pages and that
 * page's rows in trainers, both null until set.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of trainers.
 */
public class TrainersWithPagePara extends CommonResult implements Serializable {
	private PagePara pages;
	private List<TrainerListInfo> trainers;

	public PagePara getPages() {
		return pages;
	}

	public void setPages(PagePara pages) {
		this.pages = pages;
	}

	public List<TrainerListInfo> getTrainers() {
		return trainers;
	}

	public void setTrainers(List<TrainerListInfo> trainers) {
		this.trainers = trainers;
	}
}
