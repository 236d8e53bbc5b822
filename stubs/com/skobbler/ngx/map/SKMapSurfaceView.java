// Plain stand-in of the map SDK: the map view. Nothing is drawn; it keeps what is set on it (settings,
// annotations), its centre coordinate and zoom, maps linearly between screen points and coordinates
// around its centre, and reports touches to the holder's listener.
package com.skobbler.ngx.map;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class SKMapSurfaceView extends View {

	public static boolean preserveGLContext;

	private final SKMapViewHolder holder;
	private final SKMapSettings mapSettings = new SKMapSettings();
	private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<Integer, SKAnnotation>();
	private final GestureDetector gestureDetector;
	private SKCoordinate center = new SKCoordinate();
	private float zoom = 15;

	SKMapSurfaceView(Context context, SKMapViewHolder holder) {
		super(context);
		this.holder = holder;
		this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				if (SKMapSurfaceView.this.holder.listener != null) {
					SKMapSurfaceView.this.holder.listener.onMapActionDown(toPoint(e));
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (SKMapSurfaceView.this.holder.listener != null) {
					SKMapSurfaceView.this.holder.listener.onSingleTap(toPoint(e));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (SKMapSurfaceView.this.holder.listener != null) {
					SKMapSurfaceView.this.holder.listener.onDoubleTap(toPoint(e));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (SKMapSurfaceView.this.holder.listener != null) {
					SKMapSurfaceView.this.holder.listener.onLongPress(toPoint(e));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The map follows the finger: the centre moves against the drag.
				double dpp = degreesPerPixel();
				center = new SKCoordinate(center.getLatitude() - distanceY * dpp, center.getLongitude() + distanceX * dpp);
				if (SKMapSurfaceView.this.holder.listener != null) {
					SKMapSurfaceView.this.holder.listener.onActionPan();
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = gestureDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_UP && holder.listener != null) {
			holder.listener.onMapActionUp(toPoint(event));
		}
		return handled || super.onTouchEvent(event);
	}

	private static SKScreenPoint toPoint(MotionEvent e) {
		return new SKScreenPoint(e.getX(), e.getY());
	}

	public SKMapSettings getMapSettings() {
		return mapSettings;
	}

	/** Centres on the last position reported to the positioner; without one only the zoom changes. */
	public void centerOnCurrentPosition(float zoom, boolean animate, int durationMs) {
		this.zoom = zoom;
		SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(false);
		if (position != null && position.getCoordinate() != null) {
			animateToLocation(position.getCoordinate(), durationMs);
		}
	}

	public void animateToLocation(SKCoordinate coordinate, int durationMs) {
		center = new SKCoordinate(coordinate.getLatitude(), coordinate.getLongitude());
	}

	/** Degrees of latitude or longitude per pixel at the current zoom: 360 degrees over 256 * 2^zoom pixels. */
	private double degreesPerPixel() {
		return 360.0 / (256.0 * Math.pow(2.0, zoom));
	}

	/** The centre coordinate is at mid width and at the camera's centre fraction of the height. */
	public SKScreenPoint coordinateToPoint(SKCoordinate coordinate) {
		double dpp = degreesPerPixel();
		float x = (float) (getWidth() / 2.0 + (coordinate.getLongitude() - center.getLongitude()) / dpp);
		float y = (float) (getHeight() * mapSettings.getCameraSettings().center - (coordinate.getLatitude() - center.getLatitude()) / dpp);
		return new SKScreenPoint(x, y);
	}

	public SKCoordinate pointToCoordinate(SKScreenPoint point) {
		double dpp = degreesPerPixel();
		double longitude = center.getLongitude() + (point.getX() - getWidth() / 2.0) * dpp;
		double latitude = center.getLatitude() - (point.getY() - getHeight() * mapSettings.getCameraSettings().center) * dpp;
		return new SKCoordinate(latitude, longitude);
	}

	/** An annotation replaces any earlier one with the same id. Nothing is drawn or animated. */
	public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animationSettings) {
		annotations.put(annotation.id, annotation);
	}

	public void deleteAllAnnotationsAndCustomPOIs() {
		annotations.clear();
	}

	/** The plain map has no overlays, so there is nothing to remove. */
	public void clearAllOverlays() {
	}
}
