/*
 * Combines one Program with progress figures (finishedDays, currLastTime, currConsumeEnergy and
 * currAccumulatePoints) and a list of ExerciseInProgram entries, inside a Serializable
 * CommonResult subtype. The curr fields sit beside the Program's own lastTime, consumeEnergy and
 * accumulatePoints. Nothing here computes one from the other or checks them against each other.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ProgramExercisesOneDay extends CommonResult implements Serializable {
	private Program program;
	private int finishedDays;
	private int currLastTime;
	private int currConsumeEnergy;
	private int currAccumulatePoints;
	/**
	 * Holds the caller's list itself, so later edits to that list show through getExercises.
	 */
	private List<ExerciseInProgram> exercises;
	/**
	 * The four int parameters come in the order finishedDays, currLastTime, currConsumeEnergy,
	 * currAccumulatePoints; a swap compiles unnoticed.
	 */
	public ProgramExercisesOneDay(Program program,
			int finishedDays, int currLastTime, int currConsumeEnergy,
			int currAccumulatePoints, List<ExerciseInProgram> exercises) {
		this.program = program;
		this.finishedDays = finishedDays;
		this.currLastTime = currLastTime;
		this.currConsumeEnergy = currConsumeEnergy;
		this.currAccumulatePoints = currAccumulatePoints;
		this.exercises = exercises;
	}
	public Program getProgram() {
		return program;
	}
	public void setProgram(Program program) {
		this.program = program;
	}
	public int getFinishedDays() {
		return finishedDays;
	}
	public void setFinishedDays(int finishedDays) {
		this.finishedDays = finishedDays;
	}
	public int getCurrLastTime() {
		return currLastTime;
	}
	public void setCurrLastTime(int currLastTime) {
		this.currLastTime = currLastTime;
	}
	public int getCurrConsumeEnergy() {
		return currConsumeEnergy;
	}
	public void setCurrConsumeEnergy(int currConsumeEnergy) {
		this.currConsumeEnergy = currConsumeEnergy;
	}
	public int getCurrAccumulatePoints() {
		return currAccumulatePoints;
	}
	public void setCurrAccumulatePoints(int currAccumulatePoints) {
		this.currAccumulatePoints = currAccumulatePoints;
	}
	public List<ExerciseInProgram> getExercises() {
		return exercises;
	}
	public void setExercises(List<ExerciseInProgram> exercises) {
		this.exercises = exercises;
	}

	public ProgramExercisesOneDay(){
		
	}
}
