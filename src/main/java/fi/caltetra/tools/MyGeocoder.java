package fi.caltetra.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.skobbler.ngx.positioner.SKPosition;

import fi.caltetra.arcgis.ArcGisGeocodeResponse;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.arcgis.ArcGisSuggestResponse;
import fi.caltetra.arcgis.ArcGisTools;
import fi.caltetra.childgps.MyApplication;

import java.io.IOException;
import java.util.List;

/**
 *
 * This static class provides the functionality to do geocoding
 * with ESRI ArcGIS.
 *
 */
public class MyGeocoder {

	/**
	 * Given {@code MyArcGisListener} is called when the geocoded results 
	 * are available. The third argument in the callback signature is {@code null}
	 * if no error has occurred.
	 * 
	 * @param rawquery
	 * @param cb
	 */
	
	public static void getAddressesByArcGis(final String rawquery, final MyArcGisListener cb) {
		// Runs on the thread pool, so the listener is called on a background thread and must post
		// to the main thread before touching views. Concurrent requests may finish out of order,
		// and the query is passed back to tell them apart.
		new AsyncTask<Void, Void, Void>() {        
			@Override
			protected Void doInBackground(final Void... nothing) {
				// Without a current position, the suggest query is sent with 0, 0.
				double lat = 0;
				double lon = 0;
				
				SKPosition location = MyApplication.getInstance().getCurrentPosition();
				
				if (location != null) {
					lat = location.getCoordinate().getLatitude();
					lon = location.getCoordinate().getLongitude();
				}
				
				try {
					List<ArcGisSuggestResponse> list = ArcGisTools.geocodeBySuggest(rawquery, lat, lon);
					cb.arcGisCandidateCallback(rawquery, list, null);
				} catch (IOException e) {
					e.printStackTrace();
					cb.arcGisCandidateCallback(rawquery, null, e.getMessage());
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	/**
	 * Given {@code MyArcGisListener} is called when the location matching the given
	 * {@code ArcGisParcelableResult response} is geocoded. The second argument in
	 * the callback signature is {@code null} if no error has occurred.
	 * 
	 * @param response
	 * @param listener
	 */
	public static void getLocationByArcGis(final ArcGisParcelableResult response, final MyArcGisListener listener) {
		// As above, the callback arrives on a background thread. A null response with a message
		// means the lookup failed.
		new AsyncTask<Void, Void, Void>() {        
			@Override
			protected Void doInBackground(final Void... nothing) {
				
				try {
					ArcGisGeocodeResponse ret =  ArcGisTools.geocode(response);
					listener.arcGisLocationCallback(ret, null);
				} catch (IOException e) {
					e.printStackTrace();
					listener.arcGisLocationCallback(null, e.getMessage());
				}
				
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	private static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager)MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network counts as unavailable.
		return activeNetworkInfo == null ? false : activeNetworkInfo.isConnected();
	}
	
	/**
	 * Listener interface for monitoring the state of the geocoding
	 * transaction.
	 * 
	 * @see #getAddressesByArcGis(String, MyArcGisListener)
	 *
	 */
	public interface MyArcGisListener {
		// list may be null after this call
		void arcGisCandidateCallback(String query, List<ArcGisSuggestResponse> list, String errorMsg); // TODO: use a proper type for this
		
		// if response is null, geocoding can be considered to have failed
		void arcGisLocationCallback(ArcGisGeocodeResponse response, String errorMsg); // TODO: use a proper type for this
	}
}
