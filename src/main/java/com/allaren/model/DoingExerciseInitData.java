/*
 * Carries two String ids, exerciseInitDataId and scoreDataId, on top of CommonResult. Both are
 * null after the no-argument constructor.
 */
package com.allaren.model;

import java.io.Serializable;

public class DoingExerciseInitData extends CommonResult implements Serializable{

    private String exerciseInitDataId;
    private String scoreDataId;

    /**
     * Both arguments are Strings, so passing them in swapped order still compiles and silently
     * mixes up the two ids.
     */
    public DoingExerciseInitData(String exerciseInitDataId, String scoreDataId) {
        this.exerciseInitDataId = exerciseInitDataId;
        this.scoreDataId = scoreDataId;
    }

    public DoingExerciseInitData() {
    }

    public String getExerciseInitDataId() {
        return exerciseInitDataId;
    }

    public void setExerciseInitDataId(String exerciseInitDataId) {
        this.exerciseInitDataId = exerciseInitDataId;
    }

    public String getScoreDataId() {
        return scoreDataId;
    }

    public void setScoreDataId(String scoreDataId) {
        this.scoreDataId = scoreDataId;
    }
}
