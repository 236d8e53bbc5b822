/*
 * Pairs a Month with per-section data and computes the month's travel total once, at construction.
 * getSections2 splits the sections into consecutive groups of seven, in list order, each wrapped
 * in a MySectionOfMonth2.
 */
package fi.caltetra.diary.domain;

import fi.caltetra.diary.MySectionOfMonth;
import fi.caltetra.diary.MySectionOfMonth2;

import java.util.ArrayList;
import java.util.List;

public class MonthData {
	
	Month month;
	Long traveldistance = null;
	private List<MySectionOfMonth> sections = null;

	public MonthData(Month month, List<MySectionOfMonth> sections) {
		this.month = month;
		this.sections = sections;
		
		calculateDistance();
	}
	
	public List<MySectionOfMonth> getSections() {
		return sections;
	}

	/**
	 * Returns at most seven sections starting at offset, fewer at the end, and an empty list once
	 * offset reaches the size, which ends the loop in getSections2.
	 */
	private List<MySectionOfMonth> buildWeek(int offset) {
		
		int e = Math.min(sections.size(), offset + 7);
		
		List<MySectionOfMonth> ret = new ArrayList<MySectionOfMonth>();
		for(int i=offset;i<e;i++) {
			MySectionOfMonth m = sections.get(i);
			ret.add(m);
		}
		
		return ret;
	}
	
	public List<MySectionOfMonth2> getSections2() {
		
		List<MySectionOfMonth2> ret = new ArrayList<MySectionOfMonth2>();
		
		if (sections == null) {
			return ret;
		}
		
		int i = 0;
		while(true) {
			List<MySectionOfMonth> list = buildWeek(i);
			if ((list==null) || (list.size()==0)) {
				return ret;
			}
			MySectionOfMonth2 m2 = new MySectionOfMonth2(list);
			ret.add(m2);
			
			i = i + 7;
		}
	}
	
	private boolean isWithinMyMonth(MySectionOfMonth msw) {

		Day d1 = msw.getDay();
		Day d2 = month.getStartDay();

		return ((d1.getYear() == d2.getYear()) &&
				(d1.getMonth() == d2.getMonth()));
	}

	/**
	 * Only sections whose Day has the same year and month as the month's start are counted, so
	 * sections dated in other months are skipped. The total stays null unless a counted section
	 * has a distance.
	 */
	private void calculateDistance() {
	
		if (sections == null) {
			return;
		}

		for(MySectionOfMonth msw : sections) {

			if (isWithinMyMonth(msw) == false) {
				continue;
			}
			
			if (msw.getTravelDistance() == null) {
				continue;
			}

			if (traveldistance == null) {
				traveldistance = 0L;
			}
			
			traveldistance += msw.getTravelDistance();
		}
	}

	public Month getMonth() {
		return month;
	}

	public Long getTravelDistance() {
		return traveldistance;
	}
}
