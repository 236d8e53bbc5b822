// Plain stand-in of the map SDK: the pop-up shown over the map view for a coordinate. It holds one
// custom view, centred; the app centres the map so that the pop-up sits over its coordinate.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.skobbler.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {

	private SKCoordinate location = null;
	private float verticalOffset = 0;

	SKCalloutView(Context context) {
		super(context);
		setVisibility(View.GONE);
	}

	/** The view becomes child 0 at once, replacing any earlier custom view. */
	public void setCustomView(View view) {
		removeAllViews();
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setVerticalOffset(float verticalOffset) {
		this.verticalOffset = verticalOffset;
	}

	public void showAtLocation(SKCoordinate location, boolean animate) {
		this.location = location;
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
