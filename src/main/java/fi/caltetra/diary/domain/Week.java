/*
 * Describes a Monday-to-Sunday week, a whole number of weeks away from the week containing a
 * reference day, with a caller-supplied label.
 */
package fi.caltetra.diary.domain;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Week {

	Day startday;
	String strweek = "";
	
	public Week(String strweek, int offset, Day today) {
		
		this.strweek = strweek;
		
		Day mon = today.getMonday();
		
		startday = mon.createDayByOffset(offset * 7);

		// Construction throws unless the start lands on a Monday.
		if (startday.getWeekDay() != Calendar.MONDAY) {
			throw new RuntimeException("Week object must start from monday, day=" + startday.toString());
		}
	}
	
	public Day getStartDay() {
		return startday;
	}

	public List<Day> getDayArray() {
		List<Day> ret = new ArrayList<Day>();
		
		int e = 7;
		for(int i=0;i<e;i++) {
			Day d = startday.createDayByOffset(i);
			ret.add(d);
		}
		
		return ret;
	}
	
	public String getDayLabel() {
		String ret = strweek;
		return ret;
	}

	/**
	 * The week number comes from createCalendar, which counts weeks from Monday.
	 */
	public String getDateLabel() {
		int weekOfYear = startday.createCalendar().get(Calendar.WEEK_OF_YEAR);
		String ret  = "" + weekOfYear;
		return ret;
	}
}
