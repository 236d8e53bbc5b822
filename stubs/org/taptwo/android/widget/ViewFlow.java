/*
 * Stand-in: a small replacement for the ViewFlow widget of the outside org.taptwo viewflow library,
 * which no package registry serves. It holds only what MyActivityWelcome calls: a horizontal
 * pager showing one adapter view at a time, moved one page by a horizontal swipe.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

public class ViewFlow extends ViewGroup {

	/**
	 * Told of every page change, with the view and position of the new page.
	 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int currentPosition = 0;
	private ViewSwitchListener switchListener;
	private CircleFlowIndicator indicator;

	private final int touchSlop;
	private float downX;
	private boolean dragging = false;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Adds one child per adapter item, side by side, and shows initialPosition (kept within the
	 * pages). No switch is reported for it.
	 */
	public void setAdapter(Adapter adapter, int initialPosition) {
		this.adapter = adapter;
		removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		currentPosition = Math.max(0, Math.min(initialPosition, count - 1));
		scrollTo(currentPosition * getWidth(), 0);
		updateIndicator();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		this.switchListener = listener;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		updateIndicator();
	}

	private int getPageCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private void updateIndicator() {
		if (indicator != null) {
			indicator.setPages(getPageCount(), currentPosition);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = (heightMode == MeasureSpec.UNSPECIFIED)
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int tallest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			tallest = Math.max(tallest, child.getMeasuredHeight());
		}
		if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = tallest;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, height);
		}
		if (!dragging) {
			scrollTo(currentPosition * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				startDrag();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getPageCount() == 0) {
			return false;
		}
		float dx = ev.getX() - downX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(dx) > touchSlop) {
				startDrag();
			}
			if (dragging) {
				// The finger drags the pages, kept within the first and the last one.
				int maxScroll = (getPageCount() - 1) * getWidth();
				int x = (int) (currentPosition * getWidth() - dx);
				scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A swipe over a quarter of the width moves one page; a shorter one returns to the page.
			int page = currentPosition;
			if (dragging && Math.abs(dx) > getWidth() / 4) {
				page = (dx < 0) ? currentPosition + 1 : currentPosition - 1;
			}
			dragging = false;
			snapToPage(page);
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			snapToPage(currentPosition);
			break;
		}
		return true;
	}

	private void startDrag() {
		dragging = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getPageCount() - 1));
		scrollTo(page * getWidth(), 0);
		if (page != currentPosition) {
			currentPosition = page;
			updateIndicator();
			if (switchListener != null) {
				switchListener.onSwitched(getChildAt(page), page);
			}
		}
	}
}
