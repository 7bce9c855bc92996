/*
 * Reply holding one month of a user's consumed energy: the CommonResult fields, a list of per-day
 * ConsumeEnergyOneDay entries, and two summary numbers.
 */
package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * A user's daily consumed energy in one month, with its maximum and total.
 */
public class UserConsumeEnergyInOneMonth extends CommonResult implements Serializable {
	/**
	 * Stored on its own; nothing here recomputes it from dailyConsumeEnergy, so it matches the
	 * list only if the filler makes it so.
	 */
	private int maxConsumeEnergy;
	/**
	 * Also stored, not summed here; as an int it cannot go above Integer.MAX_VALUE.
	 */
	private int totalConsumeEnergy;
	private List<ConsumeEnergyOneDay> dailyConsumeEnergy;

	public int getMaxConsumeEnergy() {
		return maxConsumeEnergy;
	}

	public void setMaxConsumeEnergy(int maxConsumeEnergy) {
		this.maxConsumeEnergy = maxConsumeEnergy;
	}

	public int getTotalConsumeEnergy() {
		return totalConsumeEnergy;
	}

	public void setTotalConsumeEnergy(int totalConsumeEnergy) {
		this.totalConsumeEnergy = totalConsumeEnergy;
	}

	public List<ConsumeEnergyOneDay> getDailyConsumeEnergy() {
		return dailyConsumeEnergy;
	}

	public void setDailyConsumeEnergy(List<ConsumeEnergyOneDay> dailyConsumeEnergy) {
		this.dailyConsumeEnergy = dailyConsumeEnergy;
	}
}
