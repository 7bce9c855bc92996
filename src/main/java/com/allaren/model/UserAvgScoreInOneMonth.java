package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's daily average scores in one month, with the month's highest and lowest score.
 */
public class UserAvgScoreInOneMonth extends CommonResult implements Serializable {
	private int maxScore;
	private int minScore;
	private List<AvgScoreOneDay> dailyAvgScore;

	public int getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public int getMinScore() {
		return minScore;
	}

	public void setMinScore(int minScore) {
		this.minScore = minScore;
	}

	public List<AvgScoreOneDay> getDailyAvgScore() {
		return dailyAvgScore;
	}

	public void setDailyAvgScore(List<AvgScoreOneDay> dailyAvgScore) {
		this.dailyAvgScore = dailyAvgScore;
	}
}
