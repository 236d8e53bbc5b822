/*
 * Builds the list of month views for a graph and supplies their render values. loadData fills
 * monthdatas for month offsets from offset up to 1 around today. Each month's data is a list of
 * day sections, read from DayDataCache for each day between a Monday and a Sunday around the
 * month. buildViews makes one view per month, runs preamble and selects the last view.
 * addPreambleViews prepends matching months to both the view list and monthdatas. getRenderParams
 * takes neighbour values and the cached maximum from monthdatas.
 */
package fi.caltetra.diary.graph;

import android.content.Context;

import fi.caltetra.diary.MySectionOfDay;
import fi.caltetra.diary.MySectionOfMonth;
import fi.caltetra.diary.db.DayDataCache;
import fi.caltetra.diary.domain.Day;
import fi.caltetra.diary.domain.Month;
import fi.caltetra.diary.domain.MonthData;

import java.util.ArrayList;
import java.util.List;

public class MyMonthViewGraph extends MyPeriodViewGraph {

	int offset = 0;
	Day today = null;
	private ArrayList<MonthData> monthdatas = null;
	
	public MyMonthViewGraph(int offset, Day today) {
		this.offset = offset;
		this.today = today;
		this.monthdatas = new ArrayList<MonthData>();
	}
	
	// Expecting linear data, returns -1 if null or not found
	private int getIndex(MonthData wd) {
		
		// Matches by reference, so only the instance stored in monthdatas is found.
		int count = monthdatas.size();
		for (int i=0;i<count;i++) {
			MonthData iterator = monthdatas.get(i);
			if (wd == iterator) {
				return i;
			}
		}
		
		return -1;

	}
	
	MonthData getPrev(MonthData wd) {
		int index = getIndex(wd);
		if (index < 1) { return null; }
		return monthdatas.get(index-1);
	}

	MonthData getNext(MonthData wd) {
		int index = getIndex(wd);
		
		// The index < 0 check means data that is not in the list has no next month, the same as
		// the last month.
		if (index < 0 || index >= monthdatas.size()-1) {
			return null; 
		}
		
		return monthdatas.get(index+1);
	}

	/**
	 * There is no use-zero rule here: a neighbour with a null distance gives null.
	 */
	Float getPrevValue(MonthData wd) {
		Float f = null;
		if (wd != null) {
			MonthData wdprev = getPrev(wd);
			if (wdprev != null && wdprev.getTravelDistance() != null) {
				f = wdprev.getTravelDistance().floatValue();
			}
		}
		return f;
	}
	
	Float getNextValue(MonthData wd) {
		Float f = null; 
		if (wd != null) {
			MonthData next = getNext(wd);
			if (next != null && next.getTravelDistance() != null) {
				f = next.getTravelDistance().floatValue();
			}
		}
		return f;
	}
	
	
	@Override
	public RenderParams getRenderParams(Object obj) {

		if (obj == null) {
			throw new RuntimeException("Null day not allowed");
		}

		// Catch odd runtime situations
		if ( (obj instanceof MyMonthView) == false) {
			throw new RuntimeException("o instanceof MyMonthView == false");
		}
		
		// Writes into the inherited params object and returns that same instance, so each call
		// replaces the previous call's values.
		MyMonthView mdv = (MyMonthView) obj;
		if (mdv != null) { 
			
			if (mdv.getDistance() == null) {
				params.value = null;
			} else {
				params.value = mdv.getDistance().floatValue();
			}
			params.prev_value = getPrevValue(mdv.getMonthData());
			params.next_value = getNextValue(mdv.getMonthData());

			// Here max_value is the largest single month's distance, preamble months included.
			if (max_value == null) {
				calculateMaxValue();
			}
			params.MAX_VALUE = max_value;
		}

		params.r = r;
		params.p = p;
		
		return params;
	}

	private void calculateMaxValue() {
		
		// The maximum starts at 0, so null distances never raise it and an empty list yields 0.
		// Math.max with a long distance widens it to float.
		max_value = 0f;
		
		if (monthdatas == null) {
			max_value = 0f;
			return;
		}
		
		for (MonthData md : monthdatas) {
			if (md.getTravelDistance() != null) {
				max_value = Math.max(max_value, md.getTravelDistance());
			}
		}
		
	}

	@Override
	public int calculateAverageTravel() {

		int distance = 0;
		
		int travelmonths = 0;
		
		if (monthdatas == null || monthdatas.size() == 0) {
			return distance;
		}
		
		// Months with a null distance are skipped, but months with zero distance are counted. For
		// example, 300, 0 and null average to (300 + 0) / 2 = 150, using integer division.
		for (MonthData month : monthdatas) {

			if (month.getTravelDistance() != null) {
				travelmonths++;
				distance += month.getTravelDistance();
			}
		}
	
		if (travelmonths == 0) {
			distance = 0;
		} else {
			distance /= travelmonths;
		}
		
		return distance;
	}

	@Override
	public void addPreambleViews(Context context,ArrayList<MyPeriodView> list, int diff) {

		// With no views yet the reference is today; otherwise it is the first month's start day.
		// Month i is built relative to it for i = -1 down to -diff, and each is inserted at the
		// front, so for diff 2 the result stays oldest first.
		Day refday = null;
		
		if (list == null || list.size() == 0) {
			refday = today;
		} else {
			MyMonthView mv = (MyMonthView) list.get(0);
			refday = mv.getMonthData().getMonth().getStartDay();
		}

		int count = -diff;
		for (int i=-1; i >= count; i--) {
			
			Month m = new Month(i, refday);
			List<MySectionOfMonth> monthsections = getMonthData(m);
			MonthData monthdata = new MonthData(m, monthsections);
			MyMonthView mmv = new MyMonthView(context, monthdata,this,true,false);
			list.add(0,mmv);
			
			// Update array list at the same time
			monthdatas.add(0,monthdata);
		}
		
	}

	@Override
	public List<MyPeriodView> buildViews(Context context) {

		ArrayList<MyPeriodView> ret = new ArrayList<MyPeriodView>();
		
		if (monthdatas != null && monthdatas.size() != 0) {

			int count = monthdatas.size();
			for (int i=0;i<count;i++) {
				
				MonthData md = monthdatas.get(i);
				
				boolean islast = false;
				if (i == count-1) {
					islast = true;
				}
				
				MyMonthView mdv = new MyMonthView(context,md,this,false,islast);
				mdv.setMyselected(false);
				mdv.setId(i);
				ret.add(mdv);
			}
			
		}

		preamble(context, ret);
		
		// Select the last view
		if (ret.size() > 0) { ((MyMonthView) ret.get(ret.size()-1)).setMyselected(true); }		
		return ret;
	}

	@Override
	public void loadData(Context context) {
		loadDataInternal(context);
	}
	
	public List<MySectionOfMonth> getMonthData(Month month) {
		
		List<MySectionOfMonth> ret = new ArrayList<MySectionOfMonth>();
		
		// Days are collected from the Monday reported for the month's first day through the Sunday
		// reported for its last day. The loop stops once a day equals that end.
		Day start = month.getStartDay();
		Day monday = start.getMonday();
		Day lastMonth = start.getLastDayOfMonth();
		Day sunday = lastMonth.getSunday();
		Day end = sunday;

		for (int i=0;;i++) {
			
			Day day = monday.createDayByOffset(i);
			
			DayDataCache cache = DayDataCache.getInstance();
			List<MySectionOfDay> daysections = cache.getDaySections(day);
			MySectionOfMonth monthSection = new MySectionOfMonth(day, daysections);

			ret.add(monthSection);

			// Mark and break at last day
			if (day.equals(end)) {
				break;
			}
			
			// If the end is never matched, this throws after 102 days have been added, instead of
			// looping forever.
			if (i > 100) {
				// Guard against a runaway loop
				throw new RuntimeException("Runtimeerror debug exception, loops goes on...");
			}
		}
		
		return ret;
	}
	
	private void loadDataInternal(Context context) {

		boolean dataseen = false;
		 
		// Leading months without travel are dropped until one with data is seen, and month 1 is
		// always kept.
		for (int i=offset;i<=1;i++) {
			
			Month month = new Month(i, today);
			List<MySectionOfMonth> list = getMonthData(month);
			MonthData md = new MonthData(month, list);
			
			if (containsData(md)) {
				dataseen = true;
			}

			// Leading empty months are skipped until data is seen
			if (dataseen == true || i==1) {
				monthdatas.add(md);
			}
		}
	}

	private boolean containsData(MonthData md) {
		// A month whose travel distance is 0 counts as empty, the same as null.
		return md != null && md.getTravelDistance() != null && md.getTravelDistance() != 0;
	}

}
