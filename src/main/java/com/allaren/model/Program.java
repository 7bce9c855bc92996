/*
 * Describes one program: identifying strings, six int fields (protectType, language, days,
 * lastTime, consumeEnergy, accumulatePoints), a ProgramStrength, a ProgramPart, and the trainer's
 * id and head photo. It is filled either through the fifteen-argument constructor or through the
 * no-argument constructor followed by setters. Its getters return the fields unchanged.
 * ProgramExercisesOneDay, ProgramWithExercise and ProgramWithStatus each embed one Program by
 * reference, so a setter call on a shared instance shows up in all of them.
 */
package com.allaren.model;

import java.io.Serializable;

public class Program implements Serializable {
	private String id;
	private String name;
	private int protectType;
	private int language;
	private ProgramStrength strength;
	/**
	 * Named whichParts but holds one ProgramPart object, not a list.
	 */
	private ProgramPart whichParts;
	/**
	 * The level here is a String, unlike the ExerciseLevel object that ExerciseListInfo uses.
	 */
	private String level;
	private int days;
	private int lastTime;
	private int consumeEnergy;
	private int accumulatePoints;
	private String comment;
	private String imageUrl;
	private String trainerId;
	private String trainerHeadPhoto;
	/**
	 * The list has six int parameters, with days, lastTime, consumeEnergy and accumulatePoints
	 * next to each other, so a transposed argument compiles and stores the wrong number.
	 */
	public Program(String id, String name, int protectType, int language,
			ProgramStrength strength, ProgramPart whichParts,
			String level, int days, int lastTime, int consumeEnergy,
			int accumulatePoints, String comment, String imageUrl,
			String trainerId, String trainerHeadPhoto) {
		this.id = id;
		this.name = name;
		this.protectType = protectType;
		this.language = language;
		this.strength = strength;
		this.whichParts = whichParts;
		this.level = level;
		this.days = days;
		this.lastTime = lastTime;
		this.consumeEnergy = consumeEnergy;
		this.accumulatePoints = accumulatePoints;
		this.comment = comment;
		this.imageUrl = imageUrl;
		this.trainerId = trainerId;
		this.trainerHeadPhoto = trainerHeadPhoto;
	}
	/**
	 * Leaves every reference field null and every int zero until the setters run.
	 */
	public Program(){
		
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getProtectType() {
		return protectType;
	}
	public void setProtectType(int protectType) {
		this.protectType = protectType;
	}
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	public ProgramStrength getStrength() {
		return strength;
	}
	public void setStrength(ProgramStrength strength) {
		this.strength = strength;
	}
	public ProgramPart getWhichParts() {
		return whichParts;
	}
	public void setWhichParts(ProgramPart whichParts) {
		this.whichParts = whichParts;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {
		this.days = days;
	}
	public int getLastTime() {
		return lastTime;
	}
	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}
	public int getConsumeEnergy() {
		return consumeEnergy;
	}
	public void setConsumeEnergy(int consumeEnergy) {
		this.consumeEnergy = consumeEnergy;
	}
	public int getAccumulatePoints() {
		return accumulatePoints;
	}
	public void setAccumulatePoints(int accumulatePoints) {
		this.accumulatePoints = accumulatePoints;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getTrainerId() {
		return trainerId;
	}
	public void setTrainerId(String trainerId) {
		this.trainerId = trainerId;
	}
	public String getTrainerHeadPhoto() {
		return trainerHeadPhoto;
	}
	public void setTrainerHeadPhoto(String trainerHeadPhoto) {
		this.trainerHeadPhoto = trainerHeadPhoto;
	}
	
}
