/*
 * Reply bean that adds a list of UserPlatform entries to CommonResult's code and message; the list
 * is null until set and is stored as given.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * The third-party platforms of the user.
 */
public class PlatformsWithUser extends CommonResult implements Serializable {
	private List<UserPlatform> platforms;

	public List<UserPlatform> getPlatforms() {
		return platforms;
	}

	public void setPlatforms(List<UserPlatform> platforms) {
		this.platforms = platforms;
	}
}
