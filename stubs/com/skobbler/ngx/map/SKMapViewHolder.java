// Plain stand-in of the map SDK: the layout element that holds the map view and its pop-up, and
// tells its listener when the map surface is ready (after every onResume, on the UI thread).
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SKMapViewHolder extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SKMapSurfaceView mapSurfaceView;
	private SKCalloutView calloutView = null;
	SKMapSurfaceListener listener = null;
	private boolean resumed = false;
	private boolean surfaceCreatedPending = false;

	public SKMapViewHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mapSurfaceView = new SKMapSurfaceView(context, this);
		addView(mapSurfaceView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SKMapSurfaceView getMapSurfaceView() {
		return mapSurfaceView;
	}

	/** Created on first use, above the map view. */
	public SKCalloutView getCalloutView() {
		if (calloutView == null) {
			calloutView = new SKCalloutView(getContext());
			addView(calloutView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		return calloutView;
	}

	/** A holder that is already resumed reports its surface to the new listener at once. */
	public void setMapSurfaceListener(SKMapSurfaceListener listener) {
		this.listener = listener;
		if (resumed) {
			postSurfaceCreated();
		}
	}

	public void onResume() {
		resumed = true;
		postSurfaceCreated();
	}

	public void onPause() {
		resumed = false;
	}

	/**
	 * The callback runs later on the UI thread, never inside the caller, and only if the holder is
	 * still resumed then. Several requests before it runs give one callback.
	 */
	private void postSurfaceCreated() {
		if (listener == null || surfaceCreatedPending) {
			return;
		}
		surfaceCreatedPending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				surfaceCreatedPending = false;
				if (resumed && listener != null) {
					listener.onSurfaceCreated(SKMapViewHolder.this);
				}
			}
		});
	}
}
