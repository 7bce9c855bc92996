/*
 * Wraps a list of ProgramStrength values in a Serializable CommonResult subtype; the constructor
 * and the setter store the passed list itself rather than a copy.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

public class ProgramStrengthes extends CommonResult implements Serializable {
	private List<ProgramStrength> programStrengthes;
	public ProgramStrengthes(List<ProgramStrength> programStrengthes){
		this.programStrengthes = programStrengthes;
	}
	public List<ProgramStrength> getProgramStrengthes() {
		return programStrengthes;
	}
	public void setProgramStrengthes(List<ProgramStrength> programStrengthes) {
		this.programStrengthes = programStrengthes;
	}
	public ProgramStrengthes(){
		
	}
}
