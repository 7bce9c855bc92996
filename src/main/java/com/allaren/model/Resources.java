/*
 * Reply bean that wraps the list of Resource entries with the inherited code and message; the list
 * stays null until set.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the resource version query.
 */
public class Resources extends CommonResult implements Serializable {
	private List<Resource> resources;

	public List<Resource> getResources() {
		return resources;
	}

	public void setResources(List<Resource> resources) {
		this.resources = resources;
	}
}
