/*
 * Supplies week data to the period graph. loadData collects weeks from a start offset up to the
 * current week, buildViews turns each week into a MyWeekView and pads the front with empty
 * preamble weeks, and getRenderParams is then called for each column while drawing. The weeks list
 * is kept oldest first and in step with the view list, because previous and next values are found
 * by a week's position in it. The scale top is computed once, on the first render call, after any
 * preamble weeks have been added.
 */
package fi.caltetra.diary.graph;

import android.content.Context;

import fi.caltetra.diary.MySectionOfDay;
import fi.caltetra.diary.MySectionOfWeek;
import fi.caltetra.diary.db.DayDataCache;
import fi.caltetra.diary.domain.Day;
import fi.caltetra.diary.domain.Week;
import fi.caltetra.diary.domain.WeekData;

import java.util.ArrayList;
import java.util.List;

public class MyWeekViewGraph extends MyPeriodViewGraph {
	Day today;
	
	private ArrayList<WeekData> weeks = null;
	int offset = 0;
	
	public MyWeekViewGraph(int offset_,Day today_) {
		offset = offset_;
		today = today_;
		weeks = new ArrayList<WeekData>();		
	}

	/**
	 * Matches by identity, not equality, and returns -1 when the week is not in the list.
	 */
	private int getIndex(WeekData wd) {		
		for ( int i = 0, e = weeks.size(); i < e; i++) {		
			WeekData iterator = weeks.get(i);
			if (wd == iterator) {
				return i;
			}
		}
		return -1;		
	}
	
	WeekData getPrev(WeekData wd) {
		int index = getIndex(wd);
		// Also gives null for the first week, which has no predecessor.
		if (index < 1) return null;		

		return weeks.get(index - 1);
	}
	
	WeekData getNext(WeekData wd) {
		int index = getIndex(wd);
		if (index >= weeks.size() - 1 ) return null;		
		
		return weeks.get(index + 1);
	}
	
	/**
	 * The previous week's distance, or null when there is no previous week or it has no distance.
	 */
	Float getPrevValue(WeekData wd) {
		Float f = null;
		if (wd != null) {
			WeekData wdprev = getPrev(wd);
			if (wdprev != null) {
				if ( wdprev.getTravelDistance() != null) {
					f = (float)wdprev.getTravelDistance();
				}
			}
		}
		return f;
	}
		
	Float getNextValue(WeekData wd) {
		Float f = null;
		if (wd != null) {
			WeekData next = getNext(wd);
			if (next != null) {
				if ( next.getTravelDistance() != null) {
					f = (float)next.getTravelDistance();
				}
			}
		}
		return f;
	}

	@Override
	public RenderParams getRenderParams(Object o) {

		if (o == null) throw new RuntimeException("Null day not allowed");
		
		if (o instanceof MyWeekView == false) 
			throw new RuntimeException("o instanceof MyWeekView == false");
		
		MyWeekView mdv = (MyWeekView)o;
		WeekData wd =  mdv.getWeekData();
		if (wd != null) {
			if (wd.getTravelDistance() == null) {
				params.value = null;
			}
			else {
				params.value = (float) wd.getTravelDistance();
			}
		
			params.prev_value = getPrevValue(wd);
			params.next_value = getNextValue(wd);
		
			// Computed once and cached, so later changes to the weeks list do not move the scale.
			if (max_value == null) {
				calculateMaxValue();
			}		
			params.MAX_VALUE = max_value;
		}
		
		params.r = r;
		params.p = p;
		
		return params;
	}

	/**
	 * The scale is the largest week distance: weeks of 10, 30 and 0 give 30, and the 30 week plots
	 * at the full height.
	 */
	private void  calculateMaxValue() {

		max_value = 0.0f;
		
		if (weeks == null ) {
			max_value = 0.0f;
		}
		
		else {
			for( WeekData wd : weeks) {
				if (wd.getTravelDistance() != null) {
					max_value = Math.max(max_value, wd.getTravelDistance());
				}
			}
		}
	}
	
	boolean isEmptyWeek(List<MySectionOfWeek> daysections) {
		if (daysections == null) return true;
		if (daysections.size() == 0) return true;
		
		for ( MySectionOfWeek ds : daysections) {
			Long traveldistance = ds.getTravelDistance();
			// Any section with a non-zero distance makes the week non-empty.
			if (traveldistance != null && traveldistance.intValue() != 0) return false;					
		}
		
		return true;
	}
	/**
	 * Builds one MySectionOfWeek per day, in the order of the week's day array, with that day's
	 * sections taken from the shared cache.
	 */
	public List<MySectionOfWeek> getWeekData(Week week) {	
		List<Day> days = week.getDayArray();

		List<MySectionOfWeek> ret = new ArrayList<MySectionOfWeek>();
		int e = days.size();
		for (int i = 0; i < e; i++ ) {
			Day day = days.get(i);

			DayDataCache cache = DayDataCache.getInstance();
			List<MySectionOfDay> daysections = cache.getDaySections(day);

			MySectionOfWeek msw = new MySectionOfWeek(day, daysections);	
			ret.add(msw);
		}						
		return ret;
	}
	
	private void loadDataInternal(Context context) {
		String strweek = "TEMP";
		
		int otemp = today.createWeekStartOffset(offset);
		
		boolean dataseen = false;
		// leading empty weeks are skipped, the current week is always added
		for ( int i = otemp; i <= 1 ; i++ ) {
			Week week = new Week(strweek,i,today);
			
			List<MySectionOfWeek> list = getWeekData(week);
			
			// Iteration 1 counts as the current week. Once a non-empty week has been seen, every
			// later week is kept even when empty, and if the start offset is above 1 the loop runs
			// zero times.
			boolean istoday = (i == 1);
			boolean empty = isEmptyWeek(list);
			
			if (!empty) dataseen = true;			
			
			if (dataseen || istoday) {
				WeekData wd = new WeekData(week,list);
				weeks.add(wd);
			}
		}		
		
	}
	
	@Override
	public int calculateAverageTravel()  {
		int distance = 0;
		int traveldays = 0;
		
		if (weeks == null ) {
			return 0;
		}
		
		if (weeks.size() == 0) {
			return 0;
		}
		else {
			for( WeekData wd : weeks) {			
				if (wd.getTravelDistance() != null) {
					traveldays++;
					// Weeks with a null distance are left out of the average but weeks of zero
					// count. Distances 10, 25 and null give 35 / 2 = 17 after integer division.
					distance += wd.getTravelDistance();	
				}				
			}
			if (traveldays != 0) {
				distance /= traveldays;
			}
			else {
				distance = 0;
			}			
		}
		
		return distance;
	}
	
	@Override
	public void addPreambleViews(Context context, ArrayList<MyPeriodView> ret,
			int count) {
		// Requires at least one view in ret. The first view is the oldest week, and new weeks are
		// built at offsets -1 to -count from its start day.
		MyWeekView ref =  (MyWeekView) ret.get(0);
		Week week = ref.getWeekData().getWeek();
		
		if (week != null) {
			Day refday = week.getStartDay();
			
			String strweek = "TEMP";

			int e = -count;			
			for (int i = -1; i >= e; i--) {
				Week w = new Week(strweek,i,refday);			
				
				List<MySectionOfWeek> sections = new ArrayList<MySectionOfWeek>();
				WeekData wd = new WeekData(w, sections);
				MyWeekView mwv = new MyWeekView(context, wd, this, true, false);
				// Inserting at the front each time keeps oldest first: with count 2, week -1 goes
				// in, then week -2 before it. weeks gets the same insertions as ret, so positions
				// still match.
				weeks.add(0, wd);
				ret.add(0, mwv);
			}
		}				
	}
		
	@Override
	public List<MyPeriodView> buildViews(Context context) {
		ArrayList<MyPeriodView> ret = new ArrayList<MyPeriodView>();

		if (weeks != null && weeks.size() != 0) {
			int e = weeks.size();
			for ( int i = 0; i < e; i++) {
				WeekData wd = weeks.get(i);
				boolean islast = false;
				if (i == (e - 1)) islast = true;				
				MyWeekView mdv = new MyWeekView(context, wd,this, false, islast);

				mdv.setMyselected(false);
				// The view id is the week's index before any preamble views are added.
				mdv.setId(i);
				ret.add(mdv);
			}
		}
		
		preamble(context,ret);		
		
		// After padding, the newest week at the end of the list is the selected one.
		if ( ret.size() > 0) {
			MyWeekView mdv = (MyWeekView) ret.get(ret.size() - 1);
			mdv.setMyselected(true);
		}		
		return ret;
	}	
	
	@Override
	public void loadData(Context context) {
		loadDataInternal(context);
	}	
}
