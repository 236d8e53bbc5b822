/*
 * Shows one month of diary data as a period view. The labels are the month's start day, formatted
 * with "MMM" and "yyyy" in the locale that MyDrawerAdapter supplies. The distance is the month's
 * Long travel distance turned into a Float. The timeline is built only from sections that have
 * travel. MyMonthViewGraph reads the MonthData back through getMonthData to fill render params.
 */
package fi.caltetra.diary.graph;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fi.caltetra.diary.MySectionOfMonth2;
import fi.caltetra.diary.domain.Day;
import fi.caltetra.diary.domain.Month;
import fi.caltetra.diary.domain.MonthData;
import fi.caltetra.diary.gui.MyDiaryCircleView;
import fi.caltetra.diary.gui.MyDiaryLineView;
import fi.caltetra.views.MyDrawerAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MyMonthView extends MyPeriodView {

	// android layout params 
	public final int match = LinearLayout.LayoutParams.MATCH_PARENT;
	public final int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	private MonthData monthdata = null;
	
	public MyMonthView(Context context, MonthData monthdata,MyMonthViewGraph parent, boolean ispreamble, boolean islast) {
		super(context, parent,ispreamble,islast);
		this.monthdata = monthdata;
		if (monthdata == null) {
			throw new RuntimeException("Null monthdata not allowed");
		}
	}
	
	public MonthData getMonthData() {
		return monthdata;
	}
	
	public void setMonthData(MonthData day) {
		this.monthdata = day;
	}
	
	public String getLabel(SimpleDateFormat sdf) {
		
		String s = "";

		// Returns an empty string instead of throwing when there is no month data or no month.
		if (this.monthdata == null) {
			return s;
		}
		
		Month m = this.monthdata.getMonth();

		if (m == null) {
			return s;
		}
		
		// Only the month's first day is formatted, so the pattern alone decides the text: "MMM"
		// gives the month part and "yyyy" the year.
		Day d = m.getStartDay();
		Calendar c = d.createCalendar();		
		s = sdf.format(c.getTime());
		
		return s;
		
	}

	@Override
	public String getText1() {

		Locale loc = MyDrawerAdapter.createLocale();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM",loc);
		
		String ret = getLabel(sdf);
		return ret;
	}	
	
	@Override
	public String getText2() {

		Locale loc = MyDrawerAdapter.createLocale();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy",loc);
		
		String ret = getLabel(sdf);
		return ret;
	}

	@Override
	public Float getDistance() {
		Long ret = getMonthData().getTravelDistance();
		// Null stays null rather than becoming 0, so a month without data stays apart from one
		// with zero travel.
		return ret == null ? null : ret.floatValue();
	}
	
	@Override
	public void layoutTimeLineView(LinearLayout ll) {
		
		MonthData md = getMonthData();
		
		if (md != null) {
			
			List<MySectionOfMonth2> list = md.getSections2();
			
			if (list != null) {
				// Sections run from the last index to the first. Sections with a null or zero
				// travel distance add no views.
				for (int i = list.size()-1; i >= 0; i--) {
					MySectionOfMonth2 s = list.get(i);
					
					if (s.getTravelDistance() != null && s.getTravelDistance() != 0) {
						layoutSection(ll,s);
					}
				}
			}
		}
	}
	
	/**
	 * Adds a LATE-mode circle, a line and an EARLY-mode circle for the section. Each is full width
	 * and as tall as its own myGetHeigth reports. No spacer view is added before them.
	 */
	private void layoutSection(LinearLayout ll, MySectionOfMonth2 s) {

		MyDiaryCircleView dlv = new MyDiaryCircleView(ll.getContext(), s);
		
		FrameLayout.LayoutParams sparams = new FrameLayout.LayoutParams(match,dlv.myGetHeigth());
		
		dlv.setMode(MyDiaryCircleView.MyDrawMode.LATE);
		ll.addView(dlv,sparams);
		
		MyDiaryLineView mid = new MyDiaryLineView(ll.getContext(), s);
		FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams(match,mid.myGetHeigth());
		ll.addView(mid,mparams);
		
		MyDiaryCircleView bottom = new MyDiaryCircleView(ll.getContext(), s);
		FrameLayout.LayoutParams bparams = new FrameLayout.LayoutParams(match,bottom.myGetHeigth());
		bottom.setMode(MyDiaryCircleView.MyDrawMode.EARLY);
		ll.addView(bottom,bparams);
		
		
	}
	
}
