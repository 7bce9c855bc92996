/*
 * Reply for one ranking page: the CommonResult fields, the paging data in pages, and that page's
 * UserCal rows in usersWithCal, kept in whatever order the filler sets.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of users with their consumed energy (the ranking).
 */
public class UserCalWithPagePara extends CommonResult implements Serializable {
	private PagePara pages;
	private List<UserCal> usersWithCal;

	public PagePara getPages() {
		return pages;
	}

	public void setPages(PagePara pages) {
		this.pages = pages;
	}

	public List<UserCal> getUsersWithCal() {
		return usersWithCal;
	}

	public void setUsersWithCal(List<UserCal> usersWithCal) {
		this.usersWithCal = usersWithCal;
	}
}
