package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply with the list of plan body parts.
 */
public class ProgramParts extends CommonResult implements Serializable {
	private List<ProgramPart> programParts;

	public List<ProgramPart> getProgramParts() {
		return programParts;
	}

	public void setProgramParts(List<ProgramPart> programParts) {
		this.programParts = programParts;
	}
}
