/*
 * Builds the list of day views for a graph and supplies per-view render values. loadData must run
 * first, because it fills daylist with DayData for the offsets from offset up to 1 around today,
 * dropping leading empty days. buildViews then makes one view per entry and runs preamble;
 * addPreambleViews prepends to both the view list and daylist, keeping them aligned. buildViews
 * then selects the last view and marks inner gaps as zero. getRenderParams finds neighbours in
 * daylist by identity and caches the largest distance.
 */
package fi.caltetra.diary.graph;

import android.content.Context;
import android.util.Log;

import fi.caltetra.diary.domain.Day;
import fi.caltetra.diary.domain.DayData;

import java.util.ArrayList;
import java.util.List;

public class MyDayViewGraph extends MyPeriodViewGraph {

	// data
	private ArrayList<DayData> daylist = null;
	private int offset = 0;
	private Day today = null;

	public MyDayViewGraph(int offset,Day today) {
		this.offset = offset;
		this.today = today;
	}
	
	@Override
	public void loadData(Context context) {
		daylist = loadDataInternal(context);
	}

	// Expecting linear data, returns -1 if null or not found
	private int getIndex(DayData wd) {
		// Compares by reference, not equals, so only the exact DayData instance stored in daylist
		// is found.
		int count = daylist.size();
		for (int i=0;i<count;i++) {
			DayData iterator = daylist.get(i);
			if (wd == iterator) {
				return i;
			}			
		}
		return -1;
	}
	
	DayData getPrev(DayData wd) {
		int index = getIndex(wd);
		if (index < 1) { return null; }
		return daylist.get(index-1);
	}

	DayData getNext(DayData wd) {
		int index = getIndex(wd);
		if (index >= daylist.size()-1) { return null; }
		return daylist.get(index+1);
	}

	/**
	 * A missing neighbour gives null. A neighbour with null distance gives 0 only when zeroData
	 * has set its use-zero flag, otherwise null, so gaps between data days become 0 while days
	 * before the first data stay null.
	 */
	Float getPrevValue(DayData wd) {
		Float f = null;
		if (wd != null) {
			DayData wdprev = getPrev(wd);
			if (wdprev != null) {
				if (wdprev.getDistance() == null) {
					if (wdprev.isUseZeroInsteadOfNull()) {
						f = 0f;
					} else {
						f = null;
					}
				} else {
					f = wdprev.getDistance().floatValue();
				}
			}
		}
		return f;
	}
	
	/**
	 * Same rule as getPrevValue, applied to the following day.
	 */
	Float getNextValue(DayData wd) {
		Float f = null; 
		if (wd != null) {
			DayData next = getNext(wd);
			if (next != null) {
				if (next.getDistance() == null) {
					if (next.isUseZeroInsteadOfNull()) {
						f = 0f;
					} else {
						f = null;
					}
				} else {
					f = next.getDistance().floatValue();
				}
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
		if ( (obj instanceof MyDayView) == false) {
			throw new RuntimeException("o instanceof MyDayView == false");
		}
		
		// Writes into the inherited params object and returns that same instance, so each call
		// replaces the values of the previous one.
		MyDayView mdv = (MyDayView) obj;
		DayData dd = mdv.getDayData();
		Day day = dd.getDay();
		
		if (dd != null) {

			// The use-zero flag wins over the stored distance; zeroData sets it only on days whose
			// distance is null.
			if (dd.isUseZeroInsteadOfNull()) {
				params.value = 0f;
			} else {
				params.value = dd.getDistance();
			}
			
			if (day != null) {
				params.prev_value = getPrevValue(dd);
				params.next_value = getNextValue(dd);
			}
			
			// Computed once from daylist, preamble days included, and then cached.
			if (max_value == null) {
				calculateMaxValue();
			}
			params.MAX_VALUE = max_value;
			
		}
		
		params.r = r;
		params.p = p;
		
		
		Log.d(getClass().getName(),"params = "+params.toString());
		return params;
	}

	boolean containsData(DayData dd) {
		return dd != null && dd.getSections() != null && dd.getSections().size() != 0;
	}
	
	private ArrayList<DayData> loadDataInternal(Context context) {

		ArrayList<DayData> ret = new ArrayList<DayData>();
		
		boolean dataseen = false;
		// Walks offsets from offset up to 1 inclusive. For example, offset -3 with data only on
		// day -1 keeps days -1, 0 and 1: days -3 and -2 are leading empty days, and day 1 would be
		// kept even if empty.
		for (int i=offset;i<=1;i++) {
			
			boolean include = false;
			
			// The last offset is always included
			if (i==1) {
				include = true;
			}
			
			Day dtemp = new Day(today, i);			
			DayData dd = DayData.loadDayData(context, dtemp);
			
			if (containsData(dd)) {
				dataseen = true;
			}

			// Leading empty days are skipped until data is seen
			if (dataseen == true || include) {
				ret.add(dd);
			}
		}
		
		return ret;
	}
	
	@Override
	public void addPreambleViews(Context context,ArrayList<MyPeriodView> list, int diff) {

		MyDayView ref = (MyDayView) list.get(0);
		Day refday = ref.getDayData().getDay();
		
		// Needs a non-empty list, since its first view's day is the reference. With diff 2, day -1
		// is inserted first and day -2 is then inserted ahead of it, so the list stays oldest
		// first.
		int count = -diff;
		for (int i=-1; i >= count; i--) {

			Day d = refday.createDayByOffset(i);
			
			DayData dd = DayData.loadDayData(context, d);
			
			MyDayView mdv = new MyDayView(context, dd,this,true,false);
			list.add(0,mdv);
			// Kept in daylist too, so that a preamble day's neighbours are found
			daylist.add(0,dd);
		}
		
	}

	/**
	 * Finds the first view with a distance, then sets the use-zero flag on each later view with a
	 * null distance, stopping before the last view. For example, distances null, 5, null, 3, null
	 * (last) flag only the third view.
	 */
	public void zeroData(List<MyPeriodView> list) {

		if (list != null) {

			boolean dataseen = false;
			
			int count = list.size();
			for (int i=0;i<count;i++) {
				
				MyDayView mdv = (MyDayView) list.get(i);

				if (dataseen == false) {
					if (mdv.getDistance() == null) {
						continue;
					} 
					else {
						dataseen = true;
					}
				}
				
				if (mdv.islast) {
					break;
				}

				if (mdv.getDayData().getDistance() == null) {
					mdv.getDayData().setUseZeroInsteadOfNull(true);
				}
				
			}

			
		}
		
	}

	@Override
	public List<MyPeriodView> buildViews(Context context) {
		
		ArrayList<MyPeriodView> ret = new ArrayList<MyPeriodView>();
		
		if (daylist != null && daylist.size() != 0) {

			int count = daylist.size();
			for (int i=0;i<count;i++) {
				
				boolean islast = false;
				if (i == count-1) {
					islast = true;
				}
				
				DayData dd = daylist.get(i);
				
				MyDayView mdv = new MyDayView(context,dd,this,false,islast);
				mdv.setMyselected(false);
				mdv.setId(i);
				ret.add(mdv);
			}
			
		}

		// Selection and zeroData run after preamble, so they see any views it added.
		preamble(context, ret);
		
		// Select the last view
		if (ret.size() > 0) { ((MyDayView) ret.get(ret.size()-1)).setMyselected(true); }
		
		zeroData(ret);
		
		return ret;
	}

	private void calculateMaxValue() {
		
		// Starting at 0 means a list with only null distances gives a maximum of 0.
		float max = 0f;
		int count = daylist.size();
		for (int i=0;i<count;i++) {
			DayData day = daylist.get(i);
			Float value = day.getDistance();
			
			if (value != null) {
				
				if (value > max) {
					max = value;
				}
			}
		}
		
		max_value = max;
		
	}

	@Override
	public int calculateAverageTravel() {
		int totalTravel = 0;
		int travelDays = 0;
		int averageDayTravelDistance = 0;

		int count = daylist.size();
		for (int i=0;i<count;i++) {
			DayData dd = daylist.get(i);

			Float distance = dd.getDistance();
			// Days with a null or exactly zero distance are left out of both the total and the
			// count.
			if (distance == null || distance == 0f) {
				// just ignore days with zero or null travel
			}
			else {
				// The compound assignment converts the sum back to int, so fractions are dropped
				// at each step. For example, 10.7 and 4.2 add up as 10 and then 14, and the
				// integer division by 2 gives 7.
				totalTravel += distance;
				travelDays++;
			}
		}
	
		if (travelDays != 0) {
			averageDayTravelDistance = totalTravel/travelDays;
		}

		return averageDayTravelDistance;
	}


}
