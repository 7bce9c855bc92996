package com.allaren.model;

import java.io.Serializable;

/**
 * A plan the user joined, with the days finished and the id of the joining record.
 */
public class UserProgrom implements Serializable {
	private Program program;
	private int finishedDays;
	private String traineeProgramId;

	public Program getProgram() {
		return program;
	}

	public void setProgram(Program program) {
		this.program = program;
	}

	public int getFinishedDays() {
		return finishedDays;
	}

	public void setFinishedDays(int finishedDays) {
		this.finishedDays = finishedDays;
	}

	public String getTraineeProgramId() {
		return traineeProgramId;
	}

	public void setTraineeProgramId(String traineeProgramId) {
		this.traineeProgramId = traineeProgramId;
	}
}
