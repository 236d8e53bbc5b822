/*
 * Stand-in: a small replacement for the CircleFlowIndicator widget of the outside org.taptwo
 * viewflow library, which no package registry serves. It holds only what MyActivityWelcome
 * needs: one dot per ViewFlow page, the current one filled.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleFlowIndicator extends View {

	private static final float RADIUS_DP = 4;

	private final float radius;
	private final Paint activePaint;
	private final Paint inactivePaint;
	private int pageCount = 0;
	private int currentPage = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, RADIUS_DP,
				context.getResources().getDisplayMetrics());
		activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(Color.GRAY);
		inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setStrokeWidth(radius / 3);
		inactivePaint.setColor(Color.GRAY);
	}

	/**
	 * Called by ViewFlow when its pages or its current page change.
	 */
	void setPages(int count, int current) {
		pageCount = count;
		currentPage = current;
		requestLayout();
		invalidate();
	}

	// Distance between the centres of two neighbouring dots.
	private float getDotSpacing() {
		return radius * 4;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float dotsWidth = (pageCount > 0) ? (pageCount - 1) * getDotSpacing() + 2 * radius : 0;
		int width = (int) Math.ceil(dotsWidth) + getPaddingLeft() + getPaddingRight();
		int height = (int) Math.ceil(2 * radius + inactivePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pageCount <= 0) {
			return;
		}
		// The row of dots is centred in the space inside the padding.
		float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float dotsWidth = (pageCount - 1) * getDotSpacing() + 2 * radius;
		float x = getPaddingLeft() + (innerWidth - dotsWidth) / 2 + radius;
		float y = getPaddingTop() + innerHeight / 2;
		for (int i = 0; i < pageCount; i++) {
			canvas.drawCircle(x, y, radius, (i == currentPage) ? activePaint : inactivePaint);
			x += getDotSpacing();
		}
	}
}
