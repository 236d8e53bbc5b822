/*
 * A graph column for one week. It takes its label text and distance from its WeekData, and it can
 * fill a LinearLayout with circle and line views for each of the week's sections that has a travel
 * distance.
 */
package fi.caltetra.diary.graph;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import fi.caltetra.diary.MySectionOfWeek;
import fi.caltetra.diary.domain.WeekData;
import fi.caltetra.diary.gui.MyDiaryCircleView;
import fi.caltetra.diary.gui.MyDiaryLineView;

import java.util.List;

public class MyWeekView extends MyPeriodView {
	public MyWeekView(Context context, WeekData day,
						MyWeekViewGraph parent_, 
						boolean ispreamble_,
						boolean islast_) {
		super(context, parent_, ispreamble_, islast_);							
		setWeekData(day);						
		
		// The check runs after the week is stored, so a null week throws before the view can be
		// used.
		if (day == null) throw new RuntimeException("Null day not allowed");
	}
	public final int match = ViewGroup.LayoutParams.MATCH_PARENT;
	public final int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
	private WeekData weekdata = null;
	public WeekData getWeekData() {
		return weekdata;
	}
	public void setWeekData(WeekData day) {
		weekdata = day;
	}
	
	@Override
	public String getText1() {
		String text1 = weekdata.getWeek().getDayLabel(); 		
		return text1;
	}
	
	@Override
	public String getText2() {
		String text2 = weekdata.getWeek().getDateLabel(); 
		return text2;
	}
	@Override
	public Float getDistance() {
		Long ret = weekdata.getTravelDistance();
		// Keeps null for a week without a distance, so the graph can tell missing data apart from
		// zero.
		return (ret == null) ? null : (float) ret;
	}
	
	@Override
	public void layoutTimeLineView(LinearLayout ll) {
		WeekData wd = this.getWeekData();
		if (wd != null) {
		List<MySectionOfWeek> list = wd.getSections();
			if (list != null) {
				// sections are added in reverse order
				for ( int i = list.size()-1; i >= 0; i-- ) {
					MySectionOfWeek s = list.get(i);					
					layoutSection(ll, s);				
				}
			}
		}
	}
	
	/**
	 * A section is empty when it is null or its distance is null or zero, and an empty section
	 * adds no views.
	 */
	private boolean isEmpty(MySectionOfWeek s) {
		return (s == null
				|| s.getTravelDistance() == null
				|| s.getTravelDistance() == 0);
	}	

	private void layoutSection(LinearLayout ll,
							   MySectionOfWeek s) {
		// Each non-empty section adds three views in this order: a circle in LATE mode, a line,
		// and a circle in EARLY mode, each as tall as it reports.
		if (!isEmpty(s)) {
			
			MyDiaryCircleView bottom = new MyDiaryCircleView(ll.getContext(),s);			 
			FrameLayout.LayoutParams bparams = new FrameLayout.LayoutParams
					(match, bottom.myGetHeigth());
			bottom.setMode(MyDiaryCircleView.MyDrawMode.LATE);
			ll.addView(bottom,bparams);
			
			MyDiaryLineView mid = new MyDiaryLineView(ll.getContext(), s);
			FrameLayout.LayoutParams mparams = new FrameLayout.LayoutParams
					(match, mid.myGetHeigth());
			ll.addView(mid,mparams);			
			
			MyDiaryCircleView dlv = new MyDiaryCircleView(ll.getContext(),s);			
			FrameLayout.LayoutParams sparams = new FrameLayout.LayoutParams
					(match, dlv.myGetHeigth());
			dlv.setMode(MyDiaryCircleView.MyDrawMode.EARLY);
			ll.addView(dlv,sparams);
		}
	}
}
