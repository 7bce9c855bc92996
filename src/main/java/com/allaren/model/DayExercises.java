/*
 * Groups the ExerciseInProgram entries for one day, numbered by dayNo.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class DayExercises implements Serializable{

    /**
     * A plain int with no range check; it is 0 after the no-argument constructor.
     */
    private int dayNo;
    private List<ExerciseInProgram> dayExercise;

    public DayExercises(int dayNo, List<ExerciseInProgram> dayExercise) {
        this.dayNo = dayNo;
        this.dayExercise = dayExercise;
    }

    public DayExercises() {
    }

    public int getDayNo() {
        return dayNo;
    }

    public void setDayNo(int dayNo) {
        this.dayNo = dayNo;
    }

    public List<ExerciseInProgram> getDayExercise() {
        return dayExercise;
    }

    public void setDayExercise(List<ExerciseInProgram> dayExercise) {
        this.dayExercise = dayExercise;
    }
}
