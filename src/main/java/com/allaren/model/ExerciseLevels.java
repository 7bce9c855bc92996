/*
 * Wraps a list of ExerciseLevel values in a CommonResult subtype and exposes it through one getter
 * and setter pair.
 */
package com.allaren.model;

import java.util.List;

public class ExerciseLevels extends CommonResult {
	private List<ExerciseLevel> exerciseLevels;

	public ExerciseLevels(List<ExerciseLevel> exerciseLevels) {
		this.exerciseLevels = exerciseLevels;
	}

	public List<ExerciseLevel> getExerciseLevels() {
		return exerciseLevels;
	}

	public void setExerciseLevels(List<ExerciseLevel> exerciseLevels) {
		this.exerciseLevels = exerciseLevels;
	}
	/**
	 * Leaves the list null until setExerciseLevels runs.
	 */
	public ExerciseLevels(){
		
	}
}
