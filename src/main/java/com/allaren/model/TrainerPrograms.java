/*
 * Reply object that adds two separate lists of ProgramWithUser, one per visibility, to the
 * CommonResult fields; either list stays null until its setter is called, and nothing here merges
 * or checks them.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * A trainer's public and private plans.
 */
public class TrainerPrograms extends CommonResult implements Serializable {
	private List<ProgramWithUser> publicPrograms;
	private List<ProgramWithUser> privatePrograms;

	public List<ProgramWithUser> getPublicPrograms() {
		return publicPrograms;
	}

	public void setPublicPrograms(List<ProgramWithUser> publicPrograms) {
		this.publicPrograms = publicPrograms;
	}

	public List<ProgramWithUser> getPrivatePrograms() {
		return privatePrograms;
	}

	public void setPrivatePrograms(List<ProgramWithUser> privatePrograms) {
		this.privatePrograms = privatePrograms;
	}
}
