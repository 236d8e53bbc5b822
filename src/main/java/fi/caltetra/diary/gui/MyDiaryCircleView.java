package fi.caltetra.diary.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;

import fi.caltetra.diary.MySectionBase;
import fi.caltetra.tools.MyFontAssets;

/**
 * One end of a section: a dot on the timeline with the time and the address beside it. LATE is the
 * section's end and sits above its line view, EARLY the start below it, so the timeline runs from
 * the dot down (LATE) or from the top to the dot (EARLY) to meet the line view.
 */
public class MyDiaryCircleView extends MyDiaryGuiBase {

	public static enum MyDrawMode { EARLY, LATE };

	/**
	 * Height in dp.
	 */
	public static final int CIRCLE_HEIGHT = 36;

	private MyDrawMode mode = MyDrawMode.EARLY;

	public MyDiaryCircleView(Context context, MySectionBase section) {
		super(context, section);
	}

	public void setMode(MyDrawMode mode) {
		this.mode = mode;
	}

	@Override
	public int myGetHeigth() {
		return getDp(CIRCLE_HEIGHT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float y = getHeight() / 2;

		if (mode == MyDrawMode.LATE)
			drawTimeLine(canvas, y, getHeight());
		else
			drawTimeLine(canvas, 0, y);
		drawDot(canvas, y);

		// The address is read on every draw: a day section resolves it through the
		// reverse-geocoding cache, and the view is invalidated when a new address arrives.
		MySectionBase s = getSection();
		String time = mode == MyDrawMode.LATE ? s.getEndTimeString() : s.getStartTimeString();
		String address = mode == MyDrawMode.LATE ? s.getEndAddressString() : s.getStartAddressString();
		if (time == null)
			time = "";
		if (address == null)
			address = "";

		float x = getTextX();

		setTextStyle(MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_30, MyFontAssets.MyColor.BLACK);
		canvas.drawText(time, x, getCenteredBaseline(y), p);
		if (time.length() != 0)
			x += p.measureText(time) + getDp(TEXT_GAP);

		// The address is cut with an ellipsis at the right margin.
		setTextStyle(MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_26, MyFontAssets.MyColor.GRAY);
		float avail = getWidth() - getLineX() - x;
		if (avail > 0) {
			CharSequence text = TextUtils.ellipsize(address, p, avail, TextUtils.TruncateAt.END);
			canvas.drawText(text, 0, text.length(), x, getCenteredBaseline(y), p);
		}
	}

}
