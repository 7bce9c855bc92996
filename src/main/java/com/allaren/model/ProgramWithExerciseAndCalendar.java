package com.allaren.model;

import java.io.Serializable;
import java.util.List;

/**
 * A joined plan with its exercises day by day (as ProgramWithExercise) and the training calendar:
 * one DayRecord per day trained.
 */
public class ProgramWithExerciseAndCalendar extends ProgramWithExercise implements Serializable {
	private List<DayRecord> calendar;

	public ProgramWithExerciseAndCalendar() {
	}

	public List<DayRecord> getCalendar() {
		return calendar;
	}

	public void setCalendar(List<DayRecord> calendar) {
		this.calendar = calendar;
	}

	/**
	 * One day of the calendar: the date as ddMMyyyy, the day's average score and the sandbag
	 * weight used.
	 */
	public static class DayRecord implements Serializable {
		private String date;
		private int avgScore;
		private String sandbagWeight;

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public int getAvgScore() {
			return avgScore;
		}

		public void setAvgScore(int avgScore) {
			this.avgScore = avgScore;
		}

		public String getSandbagWeight() {
			return sandbagWeight;
		}

		public void setSandbagWeight(String sandbagWeight) {
			this.sandbagWeight = sandbagWeight;
		}
	}
}
