/*
 * Bundles one PagePara with a list of ExerciseListInfo entries inside a Serializable CommonResult
 * subtype. Both are held by reference, not copied, and can be set together or separately.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ExercisesWithPagePara extends CommonResult implements Serializable {
	private PagePara pages;
	private List<ExerciseListInfo> exercises;

	public ExercisesWithPagePara(PagePara pages,
			List<ExerciseListInfo> exercises) {
		this.pages = pages;
		this.exercises = exercises;
	}

	public PagePara getPages() {
		return pages;
	}

	public void setPages(PagePara pages) {
		this.pages = pages;
	}

	public List<ExerciseListInfo> getExercises() {
		return exercises;
	}

	public void setExercises(List<ExerciseListInfo> exercises) {
		this.exercises = exercises;
	}
	/**
	 * Leaves pages and exercises null until the setters run.
	 */
	public ExercisesWithPagePara(){
		
	}

}
