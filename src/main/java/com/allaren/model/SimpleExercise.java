/*
 * Short exercise bean with id, name and image link, each a String with a plain getter and setter.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * Short exercise entry of the discover page.
 */
public class SimpleExercise implements Serializable {
	private String id;
	private String name;
	/**
	 * Image reference kept as given; nothing here builds a full address from it.
	 */
	private String exerciseImage;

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
}
