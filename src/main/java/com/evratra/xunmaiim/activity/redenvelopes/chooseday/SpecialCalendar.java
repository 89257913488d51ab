package com.evratra.xunmaiim.activity.redenvelopes.chooseday;

/**
 * Calendar sums for the date picker.
 */
public class SpecialCalendar {

	/** Gregorian leap year: divisible by 4, but not by 100 unless by 400. */
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
	}

	/** Days in the month (1-12) of a year that is or is not a leap year. */
	public int getDaysOfMonth(boolean isLeapyear, int month) {
		switch (month) {
		case 2:
			return isLeapyear ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}
}
