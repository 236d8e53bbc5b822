/*
 * Shows one day of diary data as a period view. The two label texts come from the day's date, the
 * distance comes from the DayData, and the timeline is built from the day's sections. The owning
 * MyDayViewGraph is handed to the superclass with the preamble and last flags, and it reads the
 * DayData back through getDayData when it fills render params.
 */
package fi.caltetra.diary.graph;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.diary.MySectionOfDay;
import fi.caltetra.diary.domain.DayData;
import fi.caltetra.diary.gui.MyDiaryCircleView;
import fi.caltetra.diary.gui.MyDiaryLineView;

import java.util.List;

public class MyDayView extends MyPeriodView {

	private DayData daydata = null;

	// android layout params 
	public final int match = LinearLayout.LayoutParams.MATCH_PARENT;
	public final int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
	
	/**
	 * A null day is rejected with a RuntimeException, so every view built here holds a DayData.
	 */
	public MyDayView(Context context, DayData day,MyDayViewGraph parent, boolean ispreamble, boolean islast) {
		super(context, parent,ispreamble,islast);
		setDayData(day);
		if (day == null) {
			throw new RuntimeException("Null day not allowed");
		}
	}
	
	public DayData getDayData() {
		return daydata;
	}

	public void setDayData(DayData day) {
		this.daydata = day;
	}

	@Override
	public String getText1() {
		String text1 = getDayData().getDay().getDayLabel();
		return text1;
	}

	@Override
	public String getText2() {
		String text2 = getDayData().getDay().getDateLabel();
		return text2;
	}

	@Override
	public Float getDistance() {
		Float ret = getDayData().getDistance();
		return ret;
	}

	@Override
	public void layoutTimeLineView(LinearLayout ll) {
		
		DayData d = getDayData();
		
		if (d != null) {
			
			List<MySectionOfDay> list = d.getSections();
			
			// Sections are walked from the last index down to 0, so the last section in the list
			// is added to the layout first, at the top.
			if (list != null) {
				for (int i = list.size()-1; i >= 0; i--) {
					MySectionOfDay s = list.get(i);
					layoutSection(ll,s);
				}
			}
		}
		
		
	}

	/**
	 * Adds four views for one section: a spacer, a circle in LATE mode, a connecting line, and a
	 * circle in EARLY mode. Each takes the parent's full width and the height that its own
	 * myGetHeigth reports.
	 */
	private void layoutSection(LinearLayout ll, MySectionOfDay s) {

		MyScreenTools.addSpaceView(ll, match);
		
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
