// Plain stand-in of the map SDK: navigates along the current route (the straight line to its
// destination). Each position reported while navigating gives one navigation state, and the
// destination counts as reached, once, within DESTINATION_RADIUS metres.
package com.skobbler.ngx.navigation;

import android.graphics.Bitmap;
import android.util.Log;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteManager;

import java.io.FileOutputStream;
import java.io.IOException;

public class SKNavigationManager {

	/** Metres from the destination within which it counts as reached. */
	private static final double DESTINATION_RADIUS = 30.0;

	private static final int ADVICE_IMAGE_SIZE = 64;

	private static SKNavigationManager instance = null;

	private SKNavigationSettings.SKNavigationMode navigationMode = SKNavigationSettings.SKNavigationMode.DISABLED;
	private SKMapSurfaceView mapView = null;
	private SKNavigationListener navigationListener = null;
	private SKCoordinate destination = null;
	private boolean destinationReached = false;

	public static synchronized SKNavigationManager getInstance() {
		if (instance == null) {
			instance = new SKNavigationManager();
		}
		return instance;
	}

	/** The ordinal of the running mode in SKNavigationSettings.SKNavigationMode, DISABLED when idle. */
	public int getNavigationMode() {
		return navigationMode.ordinal();
	}

	/** While navigating, this map view follows the reported positions. */
	public void setMapView(SKMapSurfaceView mapView) {
		this.mapView = mapView;
	}

	public void setNavigationListener(SKNavigationListener navigationListener) {
		this.navigationListener = navigationListener;
	}

	/** Navigates to the destination of the route current at this moment. */
	public void startNavigation(SKNavigationSettings settings) {
		navigationMode = settings.navigationMode;
		destination = SKRouteManager.getInstance().getCurrentRouteDestination();
		destinationReached = false;
	}

	public void stopNavigation() {
		navigationMode = SKNavigationSettings.SKNavigationMode.DISABLED;
		destination = null;
		destinationReached = false;
	}

	/** Called by the positioner for every reported position. */
	public void onPositionReported(SKPosition position) {
		if (navigationMode == SKNavigationSettings.SKNavigationMode.DISABLED || destination == null
				|| position == null || position.getCoordinate() == null) {
			return;
		}
		if (mapView != null) {
			mapView.animateToLocation(position.getCoordinate(), 0);
		}
		double distance = SKRouteManager.distanceBetween(position.getCoordinate(), destination);
		int time = (int) Math.round(distance / SKRouteManager.AVERAGE_SPEED);
		if (navigationListener != null) {
			navigationListener.onUpdateNavigationState(new SKNavigationState((int) distance, time));
		}
		if (!destinationReached && distance <= DESTINATION_RADIUS) {
			destinationReached = true;
			if (navigationListener != null) {
				navigationListener.onDestinationReached();
			}
		}
	}

	/** There is no crossing geometry to draw, so the image written is a plain transparent PNG. */
	public void renderVisualAdviceImage(SKCrossingDescriptor crossingDescriptor, String pngPath, SKVisualAdviceColor colors) {
		Bitmap image = Bitmap.createBitmap(ADVICE_IMAGE_SIZE, ADVICE_IMAGE_SIZE, Bitmap.Config.ARGB_8888);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(pngPath);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w(getClass().getName(), "Could not write visual advice image " + pngPath, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.w(getClass().getName(), e);
				}
			}
		}
		image.recycle();
	}
}
