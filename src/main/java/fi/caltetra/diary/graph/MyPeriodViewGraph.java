/*
 * Base for the data side of a period graph. Subclasses load periods, build one MyPeriodView per
 * period, and fill in the RenderParams each view asks for while it draws. The constructor creates
 * one Paint and one RenderParams, and those objects plus the single Rect are handed to every view,
 * so one view's values last only until the next view's call.
 */
package fi.caltetra.diary.graph;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.childgps.MyApplication;

import java.util.ArrayList;
import java.util.List;

public abstract class MyPeriodViewGraph {

	public MyPeriodViewGraph() {
		p = new Paint();
		p.setAntiAlias(true);
		params = new RenderParams();
	}
	
	public abstract void loadData(Context context);
	public abstract List<MyPeriodView> buildViews(Context context);
	public abstract int calculateAverageTravel();
	public abstract void addPreambleViews(Context context,ArrayList<MyPeriodView> ret, int count);
	
	// pads the list with preamble views so that the views fill the screen width
	void preamble(Context context, ArrayList<MyPeriodView> ret) {
		if (ret != null) {
			
			int view_width = 80;
			
			int width = (int) MyScreenTools.getDpConversionToPixels(context,view_width);
			
			// Guards the division that follows.
			if (width == 0 ) return;
			
			Point screen = MyApplication.getInstance().getScreenDimensions();
			
			int screen_width = screen.x;
			int count = screen_width / width;
			
			// Rounds up: a 1080 px screen with 240 px views gives 4 remainder 120, so 5 views;
			// with 2 already built, 3 preamble views are added.
			if (screen_width % width != 0) count++;
			
			if (ret.size() < count) {
				int diff = count - ret.size();
				
				addPreambleViews(context, ret, diff);
			}				
			
		}
	}
	
	public abstract RenderParams getRenderParams(Object o);

	public static class RenderParams {
		/**
		 * A null value means the period has no data; MAX_VALUE is the top of the vertical scale.
		 */
		Float prev_value = null;
		Float next_value = null;
		Float value = null;		
		float MAX_VALUE = 20;
		Rect r;
		
		Paint p;
			
		@Override
		public String toString() {
			return "RenderParams [prev_value=" + prev_value + ", next_value="
					+ next_value + ", value=" + value + ", MAX_VALUE="
					+ MAX_VALUE + ", r=" + r + ", p=" + p + "]";
		}
	}
	
	RenderParams params = null;
	Paint p = null;
	Rect r = new Rect();
	
	/**
	 * Cached scale top, left null until a subclass computes it.
	 */
	Float max_value = null;
}
