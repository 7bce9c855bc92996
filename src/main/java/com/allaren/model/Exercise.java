/*
 * Carries one exercise's full record: text fields, media URLs, a list of ExercisePart entries and
 * two int fields, lastTimeOnce and language. Values go in all at once through the
 * thirteen-argument constructor, or one at a time through the no-argument constructor and the
 * setters. They come back out through the matching getters. No accessor checks or changes what it
 * is given, so null strings, a null list or any int value are stored exactly as passed.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class Exercise implements Serializable {
	private String id;
	private String name;
	/**
	 * Holds the caller's list reference itself, not a copy, so adding to or removing from that
	 * list later changes what getExercisePart returns.
	 */
	private List<ExercisePart> exercisePart;
	private String category;
	private String exerciseImage;
	private String videoUrl;
	private String videoPreviewUrl;
	private String func;
	private String proced;
	private String note;
	private int lastTimeOnce;
	private String comment;
	private int language;
	
	/**
	 * Several adjacent parameters share the type String, so swapping two of them still compiles
	 * but stores the values in the wrong fields.
	 */
	public Exercise(String id, String name, List<ExercisePart> exercisePart,
			String category, String exerciseImage, String videoUrl,
			String videoPreviewUrl, String func, String proced, String note,
			int lastTimeOnce, String comment, int language) {
		this.id = id;
		this.name = name;
		this.exercisePart = exercisePart;
		this.category = category;
		this.exerciseImage = exerciseImage;
		this.videoUrl = videoUrl;
		this.videoPreviewUrl = videoPreviewUrl;
		this.func = func;
		this.proced = proced;
		this.note = note;
		this.lastTimeOnce = lastTimeOnce;
		this.comment = comment;
		this.language = language;
	}
	/**
	 * Leaves every String and the list null and both ints zero until the setters run.
	 */
	public Exercise(){
		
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
	public List<ExercisePart> getExercisePart() {
		return exercisePart;
	}
	public void setExercisePart(List<ExercisePart> exercisePart) {
		this.exercisePart = exercisePart;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getExerciseImage() {
		return exerciseImage;
	}
	public void setExerciseImage(String exerciseImage) {
		this.exerciseImage = exerciseImage;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getVideoPreviewUrl() {
		return videoPreviewUrl;
	}
	public void setVideoPreviewUrl(String videoPreviewUrl) {
		this.videoPreviewUrl = videoPreviewUrl;
	}
	public String getFunc() {
		return func;
	}
	public void setFunc(String func) {
		this.func = func;
	}
	public String getProced() {
		return proced;
	}
	public void setProced(String proced) {
		this.proced = proced;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public int getLastTimeOnce() {
		return lastTimeOnce;
	}
	public void setLastTimeOnce(int lastTimeOnce) {
		this.lastTimeOnce = lastTimeOnce;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public int getLanguage() {
		return language;
	}
	public void setLanguage(int language) {
		this.language = language;
	}
	
}
