/*
 * Reverse geocodes a latitude and longitude on the AsyncTask thread pool and stores the result in
 * the application according to the type given at construction. handleResponse runs on that
 * background thread, and a null response or an IOException leaves everything unchanged.
 */
package fi.caltetra.tools;

import android.os.AsyncTask;

import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.arcgis.ArcGisRgcAddress;
import fi.caltetra.arcgis.ArcGisTools;
import fi.caltetra.childgps.MyApplication;

import java.io.IOException;

/**
 * This class provides the functionality to do reverse geocoding
 * with ArcGIS.
 * 
 */
public class MyReverseGeocoder {

	public static enum MyReverseGeocoder_TYPE {
		LOCATION, NAVIGATE_FROM, OTHER
	};

	/**
	 * Fixed at construction; decides where a result is stored.
	 */
	private MyReverseGeocoder_TYPE type = null;

	public MyReverseGeocoder(MyReverseGeocoder_TYPE type) {
		this.type = type;
	}

	public void handleResponse(ArcGisRgcAddress res) {

		if (res != null) {

			String address = res.getFormattedAddress();
			String city = res.getCity();

			// LOCATION stores the city and address and then posts EVENT_REVERSE_GEOCODE_DONE with
			// a null payload; NAVIGATE_FROM only stores; OTHER discards the result.
			if (type == MyReverseGeocoder_TYPE.LOCATION) {

				MyApplication.getInstance().setGeocodedLocation(city, address);
				// notify listeners that the geocoded location changed
				MyApplication.getInstance().postEvent(MyActivityMain.EVENT_REVERSE_GEOCODE_DONE, null);

			} else if (type == MyReverseGeocoder_TYPE.NAVIGATE_FROM) {

				MyApplication.getInstance().setGeocodedFromAddress(city,
						address);

			} else if (type == MyReverseGeocoder_TYPE.OTHER) {
			}

		}
	}

	public void launchRequest(final double latitude, final double longitude) {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(final Void... nothing) {
				try {
					ArcGisRgcAddress response = ArcGisTools.geocodeReverse(latitude, longitude);
					handleResponse(response);
				} catch (IOException e) {
					// The failure is only printed; no callback or event follows.
					e.printStackTrace();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);

	}

}
