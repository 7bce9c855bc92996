/*
 * Counter bean for a document with three primitive int totals, each read and written by its own
 * accessor.
 */
package com.allaren.model;

import java.io.Serializable;

/**
 * Praise, view and comment counts of a document.
 */
public class ConfigDocAnalytics implements Serializable {
	/**
	 * All three counts default to 0 when unset, so a missing count looks the same as zero.
	 */
	private int praiseCount;
	private int viewCount;
	private int commentCount;

	public int getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
}
