/*
 * Pairs one Exercise with numbers for its place in a program: groupNum, times and distance as
 * ints, plus score and programExerciseId as strings. The Exercise is held by reference, so changes
 * made to it through getExercise reach anyone else holding the same object.
 */
package com.allaren.model;

import java.io.Serializable;

public class ExerciseInProgram implements Serializable {
	private Exercise exercise;
	private int groupNum;
	private int times;
	private int distance;
	private String score;
	private String programExerciseId;
	/**
	 * Stores the Exercise reference as given; a null Exercise is accepted and comes back as null
	 * from getExercise.
	 */
	public ExerciseInProgram(Exercise exercise, int groupNum, int times,
			int distance, String score, String programExerciseId){
		this.exercise = exercise;
		this.groupNum = groupNum;
		this.times = times;
		this.distance = distance;
		this.score = score;
		this.programExerciseId = programExerciseId;
	}
	public Exercise getExercise() {
		return exercise;
	}
	public void setExercise(Exercise exercise) {
		this.exercise = exercise;
	}
	public int getGroupNum() {
		return groupNum;
	}
	public void setGroupNum(int groupNum) {
		this.groupNum = groupNum;
	}
	public int getTimes() {
		return times;
	}
	public void setTimes(int times) {
		this.times = times;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getProgramExerciseId() {
		return programExerciseId;
	}
	public void setProgramExerciseId(String programExerciseId) {
		this.programExerciseId = programExerciseId;
	}
	/**
	 * Leaves the exercise and both strings null and the three ints zero.
	 */
	public ExerciseInProgram(){
		
	}

}
