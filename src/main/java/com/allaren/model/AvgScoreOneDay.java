package com.allaren.model;

import java.io.Serializable;

/**
 * Average score of one day. The date is kept as an unparsed String.
 */
public class AvgScoreOneDay implements Serializable {
	private String date;
	private int avgScore;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getAvgScore() {
		return avgScore;
	}

	public void setAvgScore(int avgScore) {
		this.avgScore = avgScore;
	}
}
