package com.allaren.model;

import java.io.Serializable;

/**
 * Paging data of a list reply: the total number of pages.
 */
public class PagePara implements Serializable {
	private int totalPages;

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
}
