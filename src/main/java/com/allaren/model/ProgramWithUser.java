package com.allaren.model;

import java.io.Serializable;

/**
 * A plan with the user's joining status: the same bean as ProgramWithStatus (program, flag 1 =
 * already joined, traineeProgramId) under the name the plan lists use.
 */
public class ProgramWithUser extends ProgramWithStatus implements Serializable {

	public ProgramWithUser() {
	}
}
