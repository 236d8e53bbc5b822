/*
 * Holds coordinates in a plain in-memory list and answers day queries by scanning every entry.
 */
package fi.caltetra.diary.db;

import fi.caltetra.diary.domain.Day;
import fi.caltetra.poi.MyCoordinate;

import java.util.ArrayList;
import java.util.List;

/*
 * Trivial list-backed implementation of the db
 */
public class DbList implements DbIf{
	
	List<MyCoordinate> list = new ArrayList<MyCoordinate>(); 
	
	/**
	 * Uses the caller's list itself, so later inserts add to that list.
	 */
	public void setCoordinates(List<MyCoordinate> clist) {
		list = clist;
	}

	@Override
	public boolean insertCoordinate(MyCoordinate c) {
		list.add(c);
		return true;
	}

	@Override
	public ArrayList<MyCoordinate> getCoordinates(Day d) {
		ArrayList<MyCoordinate >ret = new ArrayList<MyCoordinate>();
		long start = d.getDayStartMillis();
		long end = d.getDayEndMillis();
		for (MyCoordinate c:list) {
			long time = c.getTime().getTime();
			// Both bounds are inclusive, so a point at the day's exact start or end millisecond is
			// kept.
			if ((time>=start)&&(time<=end)) {
				ret.add(c);
			}
		}
		return ret;
	}

}
