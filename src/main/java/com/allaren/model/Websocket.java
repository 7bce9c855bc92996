package com.allaren.model;

import java.io.Serializable;

/**
 * The score the scoring websocket sends back.
 */
public class Websocket implements Serializable {
	private String score;

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
