package fi.caltetra.diary.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.diary.MySectionBase;
import fi.caltetra.tools.MyFontAssets;

/**
 * Common base of the section timeline rows: a green vertical line at the default x margin with the
 * section's texts to its right. Sizes are in dp and converted to pixels on use, so myGetHeigth
 * works before the view is attached.
 */
public abstract class MyDiaryGuiBase extends View {

	/**
	 * Curve, timeline and dot colour, and the background of a selected period column.
	 */
	public static int COLOR_LINE_GREEN = 0xff5cb82e;
	public static int COLOR_NICE_GREEN = 0xffe5f4da;

	/**
	 * BRUSH_SIZE is the radius of the white ring around a dot, DOT_SIZE the radius of the green dot
	 * and also the width of the timeline, TEXT_GAP the space between the dot and the texts.
	 */
	public static final int BRUSH_SIZE = 5;
	public static final int DOT_SIZE = 3;
	public static final int TEXT_GAP = 15;

	private MySectionBase section = null;
	final TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);

	public MyDiaryGuiBase(Context context, MySectionBase section_) {
		super(context);
		section = section_;
	}

	public MySectionBase getSection() {
		return section;
	}

	/**
	 * The height in pixels this view wants, used as its layout height when it is added.
	 */
	public abstract int myGetHeigth();

	int getDp(float value) {
		return (int) MyScreenTools.getDpConversionToPixels(getContext(), value);
	}

	float getLineX() {
		return MyScreenTools.getDefaultXMargin(getContext()) + getDp(BRUSH_SIZE);
	}

	float getTextX() {
		return getLineX() + getDp(BRUSH_SIZE) + getDp(TEXT_GAP);
	}

	void drawTimeLine(Canvas canvas, float y1, float y2) {
		float x = getLineX();
		p.setColor(COLOR_LINE_GREEN);
		p.setStrokeWidth(getDp(DOT_SIZE));
		canvas.drawLine(x, y1, x, y2, p);
	}

	/**
	 * A white disc of BRUSH_SIZE radius under a green DOT_SIZE disc, leaving a white ring that
	 * cuts the timeline around the dot.
	 */
	void drawDot(Canvas canvas, float y) {
		float x = getLineX();
		p.setColor(Color.WHITE);
		canvas.drawCircle(x, y, getDp(BRUSH_SIZE), p);
		p.setColor(COLOR_LINE_GREEN);
		canvas.drawCircle(x, y, getDp(DOT_SIZE), p);
	}

	void setTextStyle(MyFontAssets.MyFontStyle style, MyFontAssets.MyColor color) {
		MyFontAssets fa = MyFontAssets.getInstance(getContext());
		Typeface tf = fa.getFont(style);
		int size = fa.getSize(getContext(), style);
		p.setTypeface(tf);
		p.setTextSize(getDp(size));
		p.setTextAlign(Paint.Align.LEFT);
		p.setColor(fa.getColor(getContext(), color));
	}

	/**
	 * Baseline that centres a line of the current text style vertically on y.
	 */
	float getCenteredBaseline(float y) {
		Paint.FontMetrics fm = p.getFontMetrics();
		return y - (fm.ascent + fm.descent) / 2;
	}

}
