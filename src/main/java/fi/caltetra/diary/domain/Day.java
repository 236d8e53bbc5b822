/*
 * Represents a calendar date as a day-of-year and year pair, normalised through a lenient
 * java.util.Calendar so that out-of-range day numbers roll into neighbouring years. Derived values
 * such as keys, labels, week and month boundaries, and millisecond ranges are computed by building
 * a Calendar from those two fields, shifting it, and wrapping the resulting day-of-year and year
 * in a new Day. Equality and hashing use only the two fields, so two Days for the same date are
 * interchangeable as map keys.
 */
package fi.caltetra.diary.domain;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Day {

	/**
	 * Labels are transient, so serialization leaves them out; only init sets them.
	 */
	private transient String daylabel = "";
	private transient String datelabel = "";
	private int day;
	private int year;
	
	public Day(int day, int year) {
		init(day, year);
	}
	
	/**
	 * The offset is added to the day-of-year before normalising, so it can cross a year end, e.g.
	 * day 365 of 2023 plus 1 becomes day 1 of 2024.
	 */
	public Day(Day reference, int offset) {
		int day = reference.day;
		int year = reference.year;
		
		day += offset;
		
		init(day, year);
	}
	
	/**
	 * Setting the fields and reading them back normalises the date, e.g. day 0 of 2024 becomes day
	 * 365 of 2023. Both labels are formatted from that normalised date in English, whatever the
	 * device locale.
	 */
	private void init(int day, int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, day);
		cal.set(Calendar.YEAR, year);

		int nday = cal.get(Calendar.DAY_OF_YEAR);
		int nyear = cal.get(Calendar.YEAR);
		
		// EE gives a short weekday name such as Mon, and dd.MM gives day and month such as 05.03.
		daylabel = new SimpleDateFormat("EE", Locale.ENGLISH).format(cal.getTime());
		datelabel = new SimpleDateFormat("dd.MM", Locale.ENGLISH).format(cal.getTime());
		
		this.day = nday;
		this.year = nyear;
	}
	
	public static Day createToday() {
		Date today = new Date();
		return createDay(today);
	}
	
	public boolean isToday() {
		Day today = createToday();
		return this.equals(today);
	}
	
	/**
	 * Compares the year first and the day-of-year only within the same year, so day 1 of next year
	 * counts as after day 365 of this year.
	 */
	public boolean isAfterToday() {
		Day today = createToday();
		
		int today_day = today.getDay();
		int today_year = today.getYear();
		
		return (getYear() > today_year || (getYear() == today_year && getDay() > today_day));
	}
	
	/**
	 * Keeps only the date of d in the default time zone and drops the time of day.
	 */
	public static Day createDay(Date d) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		int nyear = cal.get(Calendar.YEAR);
		int nday = cal.get(Calendar.DAY_OF_YEAR);

		Day day = new Day( nday, nyear);
		return day;
	}
	
	public String getDayLabel() {
		return daylabel;
	}

	/**
	 * The week number follows createCalendar's Monday week start.
	 */
	public String getWeekLabel() {
		
		int week = createCalendar().get(Calendar.WEEK_OF_YEAR);
		
		return "week " + week;
	}
	
	public String getDateLabel() {
		return datelabel;
	}

	public String toString() {
		String s = String.format("Day %s, %s - %s, %s", day, year, datelabel, daylabel);
		return s;
	}
	
	public int getDay() {
		return this.day;
	}
	
	public int getYear() {
		return this.year;
	}
	
	/**
	 * Unlike the offset constructor, this shifts with Calendar.add and returns only the key, e.g.
	 * day 1 of 2024 with -1 gives 365_2023.
	 */
	public String createKeyByDayOffset(int val) {
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, day);
		cal.set(Calendar.YEAR, year);
		
		cal.add(Calendar.DAY_OF_MONTH, val);
		
		int nyear = cal.get(Calendar.YEAR);
		int nday = cal.get(Calendar.DAY_OF_YEAR);
	
		Day d = new Day(nday, nyear);
		String ret = d.createKey();
		
		return ret;
	}
	
	
	/**
	 * Return milliseconds from 1970 until midnight of that day.
	 */
	public long getDayStartMillis() {

		Calendar c = Calendar.getInstance(); 
		// Clearing first zeroes the time fields, so the result is local midnight in the default
		// time zone rather than the current clock time.
		c.clear(); 
		c.set(Calendar.DAY_OF_YEAR, day);
		c.set(Calendar.YEAR, year);
		  
		long ret = c.getTimeInMillis();
		return ret;
	}

	/**
	 * Return milliseconds from 1970 until last milliseconds of that day.
	 */
	public long getDayEndMillis() {
		
		Calendar c = Calendar.getInstance(); 
		// The time fields are cleared and then set to 23:59:59.999 in the default time zone.
		c.clear(); 
		c.set(Calendar.DAY_OF_YEAR, day);
		c.set(Calendar.YEAR, year);

		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);

		long ret = c.getTimeInMillis();
		return ret;
	}

	public String createKeyYesterday() {
		
		String ret = createKeyByDayOffset(-1);
		return ret;
	}
	
	public String createKeyTomorrow() {
		
		String ret = createKeyByDayOffset(1);
		return ret;
	}

	public String createKey() {
		String ret = createKey(day, year);
		return ret;
	}
	
	/**
	 * The key is the day-of-year and the year joined by an underscore, e.g. day 45 of 2024 gives
	 * 45_2024.
	 */
	private static String createKey(int day, int year) {
		String ret = String.format(Locale.ENGLISH, "%d_%d", day, year);
		return ret;
	}
	
	/**
	 * The time is set to one millisecond past midnight, and Monday becomes the first day of the
	 * week, which affects WEEK_OF_YEAR reads on the returned calendar.
	 */
	public Calendar createCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_YEAR, day);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 1);
		cal.setFirstDayOfWeek(Calendar.MONDAY);		
		return cal;
	}

	public Day createDayByOffset(int offset) {
		Calendar cal = createCalendar();
		cal.add(Calendar.DAY_OF_MONTH, offset);
		
		int nyear = cal.get(Calendar.YEAR);
		int nday = cal.get(Calendar.DAY_OF_YEAR);
	
		Day d = new Day(nday, nyear);
		
		return d;
	}

	
	/**
	 * Maps a Calendar DAY_OF_WEEK constant to the number of days back to that week's Monday, e.g.
	 * SUNDAY gives -6, so weeks run Monday to Sunday; any other value throws.
	 */
	public int resolveOffset(int day) {
		
		int ret=0;		
		
		if (day == Calendar.MONDAY) {
			ret = 0;
		}
		else if (day == Calendar.TUESDAY) {
			ret = -1;
		}
		else if (day == Calendar.WEDNESDAY) {
			ret = -2;
		}
		else if (day == Calendar.THURSDAY) {
			ret = -3;
		}
		else if (day == Calendar.FRIDAY) {
			ret = -4;
		}
		else if (day == Calendar.SATURDAY) {
			ret = -5;
		}
		else if (day == Calendar.SUNDAY) {
			ret = -6;
		}
		else {
			throw new RuntimeException("Unknown week day " + day);
		}
		
		return ret;
	}
	
	public Day getMonday() {
		
		Calendar cal = createCalendar();
		int day = cal.get(Calendar.DAY_OF_WEEK);
		
		int offs = resolveOffset(day);

		cal.add(Calendar.DAY_OF_MONTH, offs);

		int nyear = cal.get(Calendar.YEAR);
		int nday = cal.get(Calendar.DAY_OF_YEAR);
	
		Day d = new Day(nday, nyear);
		return d;
	}

	/**
	 * Adds six days to this week's Monday, giving the Sunday that closes the same Monday-based
	 * week.
	 */
	public Day getSunday() {
		Day d = getMonday();
		Calendar cal = d.createCalendar();
		
		cal.add(Calendar.DAY_OF_MONTH, 6);
		int nyear = cal.get(Calendar.YEAR);
		int nday = cal.get(Calendar.DAY_OF_YEAR);
	
		Day ret = new Day(nday, nyear);
		return ret;
	}
	
	/**
	 * Logs the calendar's time under the verbose_calendar tag and returns that same text.
	 */
	private String verbose(Calendar cal) {
		String s = cal.getTime().toString();
		Log.d("verbose_calendar", s);
		return s;
	}
	
	/**
	 * Moves to day 1 of this Day's month before adding offset months, so the month shift never
	 * starts past a month end, e.g. any March 2024 day with offset -1 gives 1 February 2024.
	 */
	public Day getFirstDayOfMonth(int offset) {
		
		Calendar cal = createCalendar();
		
		verbose(cal);
		
		cal.set(Calendar.DATE, 1);
		verbose(cal);

		cal.add(Calendar.MONTH, offset);
		verbose(cal);
		
		int nyear = cal.get(Calendar.YEAR);
		int nday = cal.get(Calendar.DAY_OF_YEAR);
	
		Day d = new Day(nday, nyear);

		return d;
	}
	
	public Day getLastDayOfMonth() {
		
		Calendar cal = createCalendar();
		Log.d("mycalendar", cal.getTime().toString());

		cal.set(Calendar.DATE, 1);
		Log.d("mycalendar", cal.getTime().toString());
		
		// getActualMaximum gives the length of the month currently set, e.g. 29 for February 2024.
		cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
		Log.d("mycalendar", cal.getTime().toString());
		

		int nyear = cal.get(Calendar.YEAR);
		int nday = cal.get(Calendar.DAY_OF_YEAR);
	
		Day d3 = new Day(nday, nyear);

		return d3;
	}
	

	public int createWeekStartOffset(int offset) {
		
		Calendar cal = createCalendar();
		cal.add(Calendar.DATE, offset);
		int ret = cal.getFirstDayOfWeek();
		ret = ret + offset;
		return ret;
	}


	/**
	 * Returns a Calendar DAY_OF_WEEK constant, where SUNDAY is 1 and MONDAY is 2.
	 */
	public int getWeekDay() {
		Calendar cal = createCalendar();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) ;
		return dayOfWeek; 
	}

	public boolean equals(Object o) {
		if (o == null) return false;
		if (!(o instanceof Day)) return false;
		
		Day obj = (Day)o;
		if ((obj.day == day) && (obj.year == year)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Uses only day and year, the same fields that equals compares.
	 */
	public int hashCode(){
		return (31 * (day + 31)) + year;
	}

	/**
	 * Zero-based, as Calendar reports it: January is 0.
	 */
	public int getMonth() {
		Calendar cal = createCalendar();
		int ret = cal.get(Calendar.MONTH);
		return ret; 
	}
}
