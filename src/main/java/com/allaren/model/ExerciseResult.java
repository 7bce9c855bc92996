/*
 * Returns two int totals, accumulatePoints and consumeEnergy, inside a CommonResult subtype that
 * is also Serializable.
 */
package com.allaren.model;

import java.io.Serializable;

public class ExerciseResult extends CommonResult implements Serializable {
	private int accumulatePoints;
	private int consumeEnergy;

	/**
	 * Both parameters are int, so swapping the arguments compiles silently and stores each number
	 * in the other field.
	 */
	public ExerciseResult(int accumulatePoints, int consumeEnergy) {
		this.accumulatePoints = accumulatePoints;
		this.consumeEnergy = consumeEnergy;
	}

	public int getAccumulatePoints() {
		return accumulatePoints;
	}

	public void setAccumulatePoints(int accumulatePoints) {
		this.accumulatePoints = accumulatePoints;
	}

	public int getConsumeEnergy() {
		return consumeEnergy;
	}

	public void setConsumeEnergy(int consumeEnergy) {
		this.consumeEnergy = consumeEnergy;
	}
	public ExerciseResult(){
		
	}
}
