/*
 * Holds three int figures, currMonthAvgScore, currMonthRank and currMonthConsumeEnergy, inside a
 * Serializable CommonResult subtype.
 */
package com.allaren.model;

import java.io.Serializable;

public class MainStat extends CommonResult implements Serializable {
	private int currMonthAvgScore;
	private int currMonthRank;
	private int currMonthConsumeEnergy;

	/**
	 * All three parameters are int, so the compiler cannot catch arguments given out of order; the
	 * order is average score, rank, then energy.
	 */
	public MainStat(int currMonthAvgScore, int currMonthRank,
			int currMonthConsumeEnergy) {
		this.currMonthAvgScore = currMonthAvgScore;
		this.currMonthRank = currMonthRank;
		this.currMonthConsumeEnergy = currMonthConsumeEnergy;
	}

	public int getCurrMonthAvgScore() {
		return currMonthAvgScore;
	}

	public void setCurrMonthAvgScore(int currMonthAvgScore) {
		this.currMonthAvgScore = currMonthAvgScore;
	}

	public int getCurrMonthRank() {
		return currMonthRank;
	}

	public void setCurrMonthRank(int currMonthRank) {
		this.currMonthRank = currMonthRank;
	}

	public int getCurrMonthConsumeEnergy() {
		return currMonthConsumeEnergy;
	}

	public void setCurrMonthConsumeEnergy(int currMonthConsumeEnergy) {
		this.currMonthConsumeEnergy = currMonthConsumeEnergy;
	}
	/**
	 * Leaves all three figures zero, which cannot be told apart from a real zero value.
	 */
	public MainStat(){
		
	}

}
