/*
 * Holds a shorter exercise entry than Exercise: id, name, image, preview and full video URLs, plus
 * one ExerciseLevel and one ExerciseParts object. Values enter through the seven-argument
 * constructor or the setters. They leave unchanged through the getters, with no null checks.
 */
package com.allaren.model;

import java.io.Serializable;

public class ExerciseListInfo implements Serializable {
	private String id;
	private String name;
	private String exerciseImage;
	private ExerciseLevel level;
	private ExerciseParts parts;
	private String videoPreviewUrl;
	private String videoUrl;
	/**
	 * The last two parameters are videoPreviewUrl and then videoUrl, both Strings, so passing them
	 * in the other order compiles but swaps the two URLs.
	 */
	public ExerciseListInfo(String id, String name, String exerciseImage,
			ExerciseLevel level, ExerciseParts parts,
			String videoPreviewUrl, String videoUrl) {
		this.id = id;
		this.name = name;
		this.exerciseImage = exerciseImage;
		this.level = level;
		this.parts = parts;
		this.videoPreviewUrl = videoPreviewUrl;
		this.videoUrl = videoUrl;
	}
	/**
	 * Leaves all seven fields null.
	 */
	public ExerciseListInfo(){
		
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
	public String getExerciseImage() {
		return exerciseImage;
	}
	public void setExerciseImage(String exerciseImage) {
		this.exerciseImage = exerciseImage;
	}
	public ExerciseLevel getLevel() {
		return level;
	}
	public void setLevel(ExerciseLevel level) {
		this.level = level;
	}
	public ExerciseParts getParts() {
		return parts;
	}
	public void setParts(ExerciseParts parts) {
		this.parts = parts;
	}
	public String getVideoPreviewUrl() {
		return videoPreviewUrl;
	}
	public void setVideoPreviewUrl(String videoPreviewUrl) {
		this.videoPreviewUrl = videoPreviewUrl;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	
}
