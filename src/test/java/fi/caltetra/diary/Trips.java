package fi.caltetra.diary;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;

import java.util.Date;

import org.robolectric.RuntimeEnvironment;

/** Records trips into the app's coordinate database with its own tracker, at the times a test chooses. */
public final class Trips {

	private Trips() {
	}

	/**
	 * One accurate fix every secondsApart seconds from start, along the lat/lon pairs, as the main screen would
	 * have recorded them then. Returns the trip's length, each leg in whole metres.
	 */
	public static long record(long start, int secondsApart, double... latlons) {
		MyRouteTracker tracker = new MyRouteTracker(RuntimeEnvironment.getApplication(), true);
		long distance = 0;
		for (int i = 0; i < latlons.length; i += 2) {
			SKPosition fix = new SKPosition(new SKCoordinate(latlons[i], latlons[i + 1]), 5);
			tracker.updateLocation(fix, new Date(start + i / 2 * secondsApart * 1000L));
			if (i > 0) {
				float[] leg = new float[1];
				Location.distanceBetween(latlons[i - 2], latlons[i - 1], latlons[i], latlons[i + 1], leg);
				distance += (long) leg[0];
			}
		}
		return distance;
	}
}
