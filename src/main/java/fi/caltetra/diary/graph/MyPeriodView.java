/*
 * Draws one column of a travel-distance line graph. The column has a background that is green when
 * selected and white otherwise, a two-line label in a band at the bottom, and above it a segment
 * that rises from the previous period's value at the left edge to this period's value at the right
 * edge, with a dot at each end. On every draw the column asks its owning MyPeriodViewGraph for a
 * RenderParams object holding the values, the scale top, and the Rect and Paint that all columns
 * share. Each step sets the color and stroke width it needs on that Paint before drawing.
 * Subclasses supply the label text, the distance and the timeline layout.
 */
package fi.caltetra.diary.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.diary.gui.MyDiaryGuiBase;
import fi.caltetra.tools.MyFontAssets;

public abstract class MyPeriodView extends View {
	
	/**
	 * Selection sets both the background color and the label text color.
	 */
	boolean myselected = false;
	private MyPeriodViewGraph parent = null;
	/**
	 * islast and ispreamble let drawLine decide whether a column with no value still draws a
	 * segment at zero.
	 */
	boolean islast = false;
	boolean ispreamble = false;
	
	public MyPeriodView(Context context, MyPeriodViewGraph parent_, boolean ispreamble_, boolean islast_) {
		super(context);
		parent = parent_;
		ispreamble = ispreamble_;
		islast = islast_;
	}

	public boolean isMyselected() {
		return myselected;
	}

	public void setMyselected(boolean myselected) {
		this.myselected = myselected;
	}
	
	// y position of the zero value: the bottom of the drawing area above the label
	private float calculateZeroYLocation(MyPeriodViewGraph.RenderParams params) {
		
		int labelheight = (int) MyScreenTools.getDpConversionToPixels(getContext(),LABEL_HEIGHT);
		int margy = (int) MyScreenTools.getDpConversionToPixels(getContext(), MARG_Y);
		int brushsize = (int)  MyScreenTools.getDpConversionToPixels(getContext(),BRUSH_SIZE);
		
		int drawy = 0;
		
		// At one pixel per dp, a 200 px tall view gives drawy = 200 - 4 - 10 - 30 = 156. The zero
		// line is then at 2 + 5 + 156 = 163, which leaves one dot radius plus the margin above the
		// label band.
		drawy = getHeight() - (margy * 2) - (brushsize * 2) - labelheight;

		float ret = margy + brushsize + drawy  ;
		
		return ret;
	}
	
	float calculateYforValue(float value, MyPeriodViewGraph.RenderParams params) {
		int labelheight = (int) MyScreenTools.getDpConversionToPixels(getContext(),LABEL_HEIGHT);
		int margy = (int) MyScreenTools.getDpConversionToPixels(getContext(), MARG_Y);
		int brushsize = (int)  MyScreenTools.getDpConversionToPixels(getContext(),BRUSH_SIZE);
		
		int drawy = 0;
		
		drawy = getHeight() - (margy * 2) - (brushsize * 2) - labelheight;
		// Pixels per unit of distance. When the scale top is zero or negative, every value maps
		// onto the zero line and nothing is divided by zero.
		float pixelspery = params.MAX_VALUE > 0 ? ((float) drawy  / (float) params.MAX_VALUE) : 0.0f;
		
		float zeroffs = calculateZeroYLocation(params);
		// With the sizes above and MAX_VALUE 20, value 10 gives 163 - 10 * 7.8 = 85 and value 20
		// gives 7, the top of the drawing area. Values above the scale top climb higher and are
		// clamped at 0 below, and the int cast drops fractions.
		int y = (int) (zeroffs - (value * pixelspery));
		if ( y < 0 ) y = 0;
		return y;
	}
	
	void drawPreLine(Canvas canvas, MyPeriodViewGraph.RenderParams params) {
		 // Joins the centre of the previous column, one view width to the left, to this column's
		 // centre, and only when both values exist.
		 if ( params.prev_value != null && params.value != null ) {
			int y = (int) calculateYforValue(params.value, params);			
			int prey = (int) calculateYforValue(params.prev_value, params);

			int x = getWidth() / 2;
			int prex = x - getWidth();

			int brushsize = (int)  MyScreenTools.getDpConversionToPixels(getContext(),3);			
			params.p.setColor(MyDiaryGuiBase.COLOR_LINE_GREEN);
			params.p.setStrokeWidth(brushsize);
			canvas.drawLine(prex, prey, x, y, params.p);			
		}		
	}

	void drawAfterLine(Canvas canvas, MyPeriodViewGraph.RenderParams params) {
		 // Joins this column's centre to the centre of the next column, one view width to the
		 // right, and only when both values exist.
		 if ( params.next_value != null && params.value != null ) {
			int y = (int) calculateYforValue(params.value, params);
			int aftery = (int) calculateYforValue(params.next_value, params);
			
			int x = getWidth() / 2;
			int afterx = x + getWidth();
			
			int brushsize = (int) MyScreenTools.getDpConversionToPixels(getContext(),3);			
			params.p.setColor(MyDiaryGuiBase.COLOR_LINE_GREEN);

			params.p.setStrokeWidth(brushsize);

			canvas.drawLine(x, y, afterx, aftery, params.p);
		}
	}
	
	/**
	 * Draws the dot at the horizontal centre: a white disk of BRUSH_SIZE radius under a green disk
	 * of 3 dp, which leaves a 2 dp white ring.
	 */
	void drawCircle(Canvas canvas, MyPeriodViewGraph.RenderParams params) {
		if (params.value != null) {
			int y = (int) calculateYforValue(params.value, params);			
						
			int x = getWidth() / 2;

			params.p.setColor(Color.WHITE);
			int brushsize = (int)  MyScreenTools.getDpConversionToPixels(getContext(),BRUSH_SIZE);			
			canvas.drawCircle(x, y, brushsize, params.p);			

			params.p.setColor(MyDiaryGuiBase.COLOR_LINE_GREEN);
			brushsize = (int)  MyScreenTools.getDpConversionToPixels(getContext(),3);
			canvas.drawCircle(x, y, brushsize, params.p);
						
		}
	}
	
	public abstract String getText1();
	public abstract String getText2();
	public abstract Float getDistance();
	
	/**
	 * Sizes in dp: BRUSH_SIZE is the outer dot radius, LABEL_HEIGHT is the label band and MARG_Y
	 * is the vertical margin.
	 */
	public static final int BRUSH_SIZE = 5;
	public static final int LABEL_HEIGHT = 30;
	public static final int MARG_Y = 2;
	
	void drawLabel(Canvas canvas, MyPeriodViewGraph.RenderParams params,String text1, String text2) {
		
		MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_16;

		Typeface tf = MyFontAssets.getInstance(getContext()).getFont(style);
    	int size = MyFontAssets.getInstance(getContext()).getSize(getContext(), style);
    	size = (int) MyScreenTools.getDpConversionToPixels(getContext(), size);
    	
    	params.p.setTypeface(tf);
    	params.p.setTextSize(size);
    	params.p.setTextAlign(Paint.Align.CENTER);
    	
		// Paint reports the ascent as negative, so its absolute value is the distance from the
		// baseline up to the top of the glyphs.
		float ascent = Math.abs(params.p.getFontMetrics().ascent) ;
		float descent = Math.abs(params.p.getFontMetrics().descent);

		int labelheight = (int) MyScreenTools.getDpConversionToPixels(getContext(),LABEL_HEIGHT);
		int margy = (int) MyScreenTools.getDpConversionToPixels(getContext(), MARG_Y);
		// The first baseline sits one margin plus one ascent below the top of the label band, and
		// the second line follows one full line height lower.
		float y1 = getHeight() - labelheight 
				   + margy 
				   + ascent;		
		float y2 = y1 + ascent + descent;
		
		float x = getWidth() / 2; 
		
		if (myselected) {
			int color = getResources().getColor(R.color.if_light_green);
			params.p.setColor(color);
		} else {
			int c = MyFontAssets.getInstance(getContext()).getColor(getContext(), MyFontAssets.MyColor.GRAY);
			params.p.setColor(c);
		}
		
		canvas.drawText(text1, x, y1, params.p);
		canvas.drawText(text2, x, y2, params.p);

		// Stroke width 1 stays on the shared Paint after this method returns, and onDraw relies on
		// it for the separator it draws next.
		params.p.setColor(Color.LTGRAY);
		params.p.setStrokeWidth(1);
		canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, params.p);
		canvas.drawLine(0, getHeight() - labelheight, getWidth(), getHeight() - labelheight, params.p);		
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The returned object is shared by every column and refilled for this view, so its values
		// hold only for the rest of this draw.
		MyPeriodViewGraph.RenderParams params = parent.getRenderParams(this);
		
		params.r.bottom = getHeight();
		params.r.left = 0;
		params.r.right = getWidth() ;
		params.r.top = 0;
		
		if (myselected) {
			params.p.setColor(MyDiaryGuiBase.COLOR_NICE_GREEN);
		}
		else {
			params.p.setColor(Color.WHITE);
		}
		canvas.drawRect(params.r,params.p);
		drawLabel(canvas,params,getText1(),getText2());
		
		params.p.setColor(Color.LTGRAY);
		int labelheight = (int) MyScreenTools.getDpConversionToPixels(getContext(),LABEL_HEIGHT);
		// Left-edge separator from the top of the view down to the label band, drawn with the 1 px
		// stroke that drawLabel left on the Paint.
		canvas.drawLine(0, 0, 0, getHeight() - (labelheight), params.p);
		
		// The order matters. drawLine may write 0 into a missing value, which makes
		// drawAfterCircle draw a dot at zero, and the dots come after the segment so they cover
		// its ends.
		drawLine(canvas,params);
		drawPreCircle(canvas, params);
		drawAfterCircle(canvas, params);
	}

	// xp is the horizontal position as a percentage of the view width
	private void drawCircle(Canvas canvas,
			MyPeriodViewGraph.RenderParams params, 
			float value,
			int xp) {

		int y = (int) calculateYforValue(value, params);

		// Integer percent of the width: 0 is the left edge and 100 the right edge, so half of each
		// dot lies outside this view.
		int x = (getWidth() * xp) / 100;

		params.p.setColor(Color.WHITE);
		int brushsize = (int)  MyScreenTools.getDpConversionToPixels(getContext(),BRUSH_SIZE);			
		canvas.drawCircle(x, y, brushsize, params.p);

		params.p.setColor(MyDiaryGuiBase.COLOR_LINE_GREEN);
		brushsize = (int)  MyScreenTools.getDpConversionToPixels(getContext(),3);
		canvas.drawCircle(x, y, brushsize, params.p);
		
	}	
	
	private void drawPreCircle(Canvas canvas,
			MyPeriodViewGraph.RenderParams params) {
		float prevvalue = 0.0f;
		
		// Uses 0 for a missing previous value. The previous value is the same value the previous
		// column draws at its right edge.
		if (params.prev_value != null || params.value != null) {
			if (params.prev_value != null) {
				prevvalue = (float) params.prev_value;								
			}
			
			drawCircle(canvas,params,prevvalue,0);
		}		
	}
	
	private void drawLine(Canvas canvas,
			MyPeriodViewGraph.RenderParams params) {

		float prevvalue = 0.0f;
		
		// && binds tighter than ||, so this draws when a value exists or when the column is
		// neither the last nor a preamble column. A middle week with no data draws a segment down
		// to zero, while a last week with no data draws none.
		if (params.value != null || islast == false && ispreamble == false) {
			if (params.value == null) {
				// This writes into the shared params, so drawAfterCircle later in the same onDraw
				// sees a value.
				params.value = 0.0f;
			}
			if (params.prev_value != null) {
				prevvalue = (float) params.prev_value;
			}

			int y = (int) calculateYforValue(params.value, params);			
			int prey = (int) calculateYforValue(prevvalue,params);
			
			int brushsize = (int)  MyScreenTools.getDpConversionToPixels(getContext(),3);			
			params.p.setColor(MyDiaryGuiBase.COLOR_LINE_GREEN);
			params.p.setStrokeWidth(brushsize);			
			canvas.drawLine(0, prey, getWidth(), y, params.p);
		}
	}
	private void drawAfterCircle(Canvas canvas,
			MyPeriodViewGraph.RenderParams params) {

		// Draws this column's dot at the right edge when this value or the next value exists; a
		// missing value is drawn at 0.
		if (params.value != null || params.next_value != null) {
			float value = 0;
			if (params.value != null) {
				value = (float) params.value;				
			}
			this.drawCircle(canvas, params, value, 100);
		}		
	}
	
	public abstract void layoutTimeLineView(LinearLayout ll);
}
