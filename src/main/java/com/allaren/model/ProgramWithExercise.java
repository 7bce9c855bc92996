/*
 * Pairs one Program with a list of DayExercises inside a Serializable CommonResult subtype; both
 * are held by reference and neither is checked for null.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ProgramWithExercise extends CommonResult implements Serializable {
	private Program program;
	private List<DayExercises> exercises;
	public Program getProgram() {
		return program;
	}
	public void setProgram(Program program) {
		this.program = program;
	}
	public List<DayExercises> getExercises() {
		return exercises;
	}
	public void setExercises(List<DayExercises> exercises) {
		this.exercises = exercises;
	}
	public ProgramWithExercise(Program program, List<DayExercises> exercises) {
		this.program = program;
		this.exercises = exercises;
	}
	/**
	 * Leaves program and exercises null until the setters run.
	 */
	public ProgramWithExercise(){
		
	}
}
