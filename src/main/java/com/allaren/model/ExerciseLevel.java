/*
 * Id and name pair for one difficulty level, both Strings with plain accessors and no validation.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * The difficulty of an exercise.
 */
public class ExerciseLevel implements Serializable {
	private String id;
	private String name;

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
}
