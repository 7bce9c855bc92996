/*
 * Attaches an int flag and a traineeProgramId string to one Program; ProgramUserChoosed pages
 * through lists of these.
 */
package com.allaren.model;

import java.io.Serializable;

public class ProgramWithStatus implements Serializable {
	private Program program;
	private int flag;
	private String traineeProgramId;
	/**
	 * Stores the Program reference as given, so edits made through getProgram change the shared
	 * Program object.
	 */
	public ProgramWithStatus(Program program, int flag,
			String traineeProgramId) {
		this.program = program;
		this.flag = flag;
		this.traineeProgramId = traineeProgramId;
	}
	public Program getProgram() {
		return program;
	}
	public void setProgram(Program program) {
		this.program = program;
	}
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public String getTraineeProgramId() {
		return traineeProgramId;
	}
	public void setTraineeProgramId(String traineeProgramId) {
		this.traineeProgramId = traineeProgramId;
	}

	/**
	 * Leaves program and traineeProgramId null and flag zero.
	 */
	public ProgramWithStatus(){
		
	}
}
