/*
 * Groups four lists into one result: ConfigDoc entries as findMainDocs, SimpleTrainer entries,
 * SimpleExercise entries and SelectionCatalog entries as docCatalogs. Each list is stored by
 * reference through the constructor or its own setter, and its getter hands it back unchanged.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class FindMain extends CommonResult implements Serializable {
	private List<ConfigDoc> findMainDocs;
	private List<SimpleTrainer> trainers;
	private List<SimpleExercise> exercises;
	private List<SelectionCatalog> docCatalogs;

	/**
	 * Parameter order follows the field order. Each list has its own element type, so a list
	 * passed in the wrong slot fails to compile unless raw types are used.
	 */
	public FindMain(List<ConfigDoc> findMainDocs,
			List<SimpleTrainer> trainers, List<SimpleExercise> exercises,
			List<SelectionCatalog> docCatalogs) {
		this.findMainDocs = findMainDocs;
		this.trainers = trainers;
		this.exercises = exercises;
		this.docCatalogs = docCatalogs;
	}

	public List<ConfigDoc> getFindMainDocs() {
		return findMainDocs;
	}

	public void setFindMainDocs(List<ConfigDoc> findMainDocs) {
		this.findMainDocs = findMainDocs;
	}

	public List<SimpleTrainer> getTrainers() {
		return trainers;
	}

	public void setTrainers(List<SimpleTrainer> trainers) {
		this.trainers = trainers;
	}

	public List<SimpleExercise> getExercises() {
		return exercises;
	}

	public void setExercises(List<SimpleExercise> exercises) {
		this.exercises = exercises;
	}

	public List<SelectionCatalog> getDocCatalogs() {
		return docCatalogs;
	}

	public void setDocCatalogs(List<SelectionCatalog> docCatalogs) {
		this.docCatalogs = docCatalogs;
	}
	public FindMain(){
		
	}
}
