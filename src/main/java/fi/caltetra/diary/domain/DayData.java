/*
 * Holds one Day and the sections the shared DayDataCache returns for it, and sums their travel
 * distances; instances come only from loadDayData.
 */
package fi.caltetra.diary.domain;

import android.content.Context;

import fi.caltetra.diary.MySectionOfDay;
import fi.caltetra.diary.db.DayDataCache;

import java.util.List;

public class DayData {
	
	private Day day = null;
	private List<MySectionOfDay> sections = null;
	/**
	 * Stored and returned here only; nothing in this class reads it.
	 */
	private boolean useZeroInsteadOfNull = false;
	
	private DayData() {
		
	}
	
	public static DayData loadDayData(Context ctx, Day day) {

		DayData dd = new DayData();
		dd.day = day;
		dd.sections = DayDataCache.getInstance().getDaySections(day);
			
		return dd;
	}
	
	public List<MySectionOfDay> getSections() {
		return sections;
	}

	public Day getDay() {
		return day;
	}	
	
	/**
	 * Returns null rather than zero when the day has no sections, so callers can tell missing data
	 * from zero travel.
	 */
	public Float getDistance() {
		Float ret = null;
		
		if ((sections == null) || (sections.size() == 0)) {
			// no data available for this day
			return ret;
		}		
		
		ret = 0f;
		int e = sections.size();
		for(int i=0;i<e;i++) {
			MySectionOfDay s = sections.get(i);
			ret = ret + (float) s.getTraveldistance();
		}	
		return ret;
	}	
	
	public boolean isUseZeroInsteadOfNull() {
		return useZeroInsteadOfNull;
	}

	public void setUseZeroInsteadOfNull(boolean travelIsZero) {
		this.useZeroInsteadOfNull = travelIsZero;
	}
}
