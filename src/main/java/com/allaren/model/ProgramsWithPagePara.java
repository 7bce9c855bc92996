package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of plans, each with the user's joining status (the shape of ProgramUserChoosed with
 * ProgramWithUser items).
 */
public class ProgramsWithPagePara extends CommonResult implements Serializable {
	private PagePara pages;
	private List<ProgramWithUser> programs;

	public PagePara getPages() {
		return pages;
	}

	public void setPages(PagePara pages) {
		this.pages = pages;
	}

	public List<ProgramWithUser> getPrograms() {
		return programs;
	}

	public void setPrograms(List<ProgramWithUser> programs) {
		this.programs = programs;
	}
}
