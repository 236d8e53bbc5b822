// Plain stand-in of the map SDK: turns the fixes of Android's GPS location provider into positions
// and hands each to its listener on the UI thread.
package com.skobbler.ngx.positioner;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;

public class SKCurrentPositionProvider {

	private static final long MIN_TIME_MS = 1000;

	private final LocationManager locationManager;
	private SKCurrentPositionListener listener = null;

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (listener != null) {
				SKCoordinate coordinate = new SKCoordinate(location.getLatitude(), location.getLongitude());
				double accuracy = location.hasAccuracy() ? location.getAccuracy() : 0;
				listener.onCurrentPositionUpdate(new SKPosition(coordinate, accuracy));
			}
		}
	};

	public SKCurrentPositionProvider(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setCurrentPositionListener(SKCurrentPositionListener listener) {
		this.listener = listener;
	}

	/** Fixes come from the GPS provider only; the three options change nothing here. */
	public void requestLocationUpdates(boolean option1, boolean option2, boolean option3) {
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, 0, locationListener, Looper.getMainLooper());
	}

	public void stopLocationUpdates() {
		locationManager.removeUpdates(locationListener);
	}
}
