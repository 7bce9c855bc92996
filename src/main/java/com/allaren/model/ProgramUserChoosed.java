/*
 * Pairs one PagePara with a list of ProgramWithStatus entries inside a Serializable CommonResult
 * subtype, so each listed Program arrives with its flag and traineeProgramId.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ProgramUserChoosed extends CommonResult implements Serializable {
	private PagePara pages;
	private List<ProgramWithStatus> programs;
	public ProgramUserChoosed(PagePara pages,
			List<ProgramWithStatus> programs) {
		this.pages = pages;
		this.programs = programs;
	}
	public PagePara getPages() {
		return pages;
	}
	public void setPages(PagePara pages) {
		this.pages = pages;
	}
	public List<ProgramWithStatus> getPrograms() {
		return programs;
	}
	public void setPrograms(List<ProgramWithStatus> programs) {
		this.programs = programs;
	}
	/**
	 * Leaves pages and programs null.
	 */
	public ProgramUserChoosed(){
		
	}

}
