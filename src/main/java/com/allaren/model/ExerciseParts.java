package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply with the list of exercise body parts.
 */
public class ExerciseParts extends CommonResult implements Serializable {
	private List<ExercisePart> exerciseParts;

	public List<ExercisePart> getExerciseParts() {
		return exerciseParts;
	}

	public void setExerciseParts(List<ExercisePart> exerciseParts) {
		this.exerciseParts = exerciseParts;
	}
}
