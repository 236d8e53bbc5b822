// Plain stand-in of the map SDK: calculates a route as the straight line from start to destination
// and keeps it until it is cleared. Answers come later on the main thread, never inside the call.
package com.skobbler.ngx.routing;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

public class SKRouteManager {

	/** Average speed on a route, 50 km/h in metres per second; times are worked out from it. */
	public static final double AVERAGE_SPEED = 50.0 / 3.6;

	private static SKRouteManager instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SKRouteListener routeListener = null;
	private SKAdvisorSettings advisorSettings = null;
	private SKRouteInfo currentRoute = null;

	public static synchronized SKRouteManager getInstance() {
		if (instance == null) {
			instance = new SKRouteManager();
		}
		return instance;
	}

	/** One listener; the last one set receives the answers. */
	public void setRouteListener(SKRouteListener routeListener) {
		this.routeListener = routeListener;
	}

	public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
		this.advisorSettings = advisorSettings;
	}

	/**
	 * Without a start or a destination the calculation fails. Otherwise the straight line becomes
	 * the current route, and the listener gets onRouteCalculationCompleted then
	 * onAllRoutesCompleted.
	 */
	public void calculateRoute(SKRouteSettings settings) {
		final SKCoordinate start = settings.startCoordinate;
		final SKCoordinate destination = settings.destinationCoordinate;
		final SKRouteSettings.SKRouteMode routeMode = settings.routeMode;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (start == null || destination == null) {
					if (routeListener != null) {
						routeListener.onRouteCalculationFailed(start == null ?
								SKRouteListener.SKRoutingErrorCode.MISSING_START :
								SKRouteListener.SKRoutingErrorCode.MISSING_DESTINATION);
					}
					return;
				}
				int distance = (int) distanceBetween(start, destination);
				int time = (int) Math.round(distance / AVERAGE_SPEED);
				currentRoute = new SKRouteInfo(start, destination, routeMode, distance, time);
				if (routeListener != null) {
					routeListener.onRouteCalculationCompleted(currentRoute);
					routeListener.onAllRoutesCompleted();
				}
			}
		});
	}

	public void clearCurrentRoute() {
		currentRoute = null;
	}

	/** The destination of the current route, or null when there is none. Read by the navigation. */
	public SKCoordinate getCurrentRouteDestination() {
		return (currentRoute == null) ? null : currentRoute.destination;
	}

	/** Nothing is drawn, so there is no view to fit the route into. */
	public void zoomToRoute(float widthPadding, float heightPadding, int offsetTop, int offsetBottom, int offsetLeft, int offsetRight, int durationMs) {
	}

	/** Metres between two coordinates. */
	public static double distanceBetween(SKCoordinate a, SKCoordinate b) {
		float[] result = new float[1];
		Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
		return result[0];
	}
}
