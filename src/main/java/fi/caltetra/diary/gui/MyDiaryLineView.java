package fi.caltetra.diary.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import fi.caltetra.diary.MySectionBase;
import fi.caltetra.tools.MyFontAssets;

import java.util.ArrayList;
import java.util.List;

/**
 * The timeline between a section's two dots, with the travel time and distance beside it. It is
 * MIN_LINE_HEIGHT dp tall plus LINE_DP_PER_MINUTE dp per minute of getNormalizedLen, so week and
 * month rows, which give 0, get the minimum.
 */
public class MyDiaryLineView extends MyDiaryGuiBase {

	public static final int MIN_LINE_HEIGHT = 50;
	public static final int LINE_DP_PER_MINUTE = 1;

	public MyDiaryLineView(Context context, MySectionBase section) {
		super(context, section);
	}

	@Override
	public int myGetHeigth() {
		int len = getSection().getNormalizedLen();
		if (len < 0)
			len = 0;
		return getDp(MIN_LINE_HEIGHT + len * LINE_DP_PER_MINUTE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawTimeLine(canvas, 0, getHeight());

		// Empty texts (week and month rows have no travel time) take no line.
		List<String> lines = new ArrayList<String>();
		String time = getSection().getTravelTimeString();
		String distance = getSection().getTravelDistanceString();
		if (time != null && time.length() != 0)
			lines.add(time);
		if (distance != null && distance.length() != 0)
			lines.add(distance);

		setTextStyle(MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_26, MyFontAssets.MyColor.GRAY);
		Paint.FontMetrics fm = p.getFontMetrics();
		float lineheight = fm.descent - fm.ascent;

		// The lines are stacked and centred on the middle of the view.
		float y = (getHeight() - lineheight * lines.size()) / 2 - fm.ascent;
		float x = getTextX();
		for (String s : lines) {
			canvas.drawText(s, x, y, p);
			y += lineheight;
		}
	}

}
