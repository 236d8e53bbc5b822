/*
 * Describes a calendar month by its first Day, chosen offset months from a reference day, and
 * lists that month's days by stepping forward until the month number changes.
 */
package fi.caltetra.diary.domain;

import java.util.ArrayList;
import java.util.List;

public class Month {

	private Day startday;
	
	public Day getStartDay() {
		return startday;
	}

	public Month(int offset, Day today) {
		startday = today.getFirstDayOfMonth(offset);
	}
	
	public List<Day> getDayArray() {
		
		int month = startday.getMonth();
		
		List<Day> ret = new ArrayList<Day>();
		
		int i = 0;
		
		while(true) {
			Day d = startday.createDayByOffset(i);
			if (d.getMonth() != month) break;
			ret.add(d);
			i++;
		}
		
		return ret;
	}
}
