/*
 * Process-wide map from a coordinate key to ArcGisRgcAddress, loaded from and saved to a JSON file
 * through MyCache. getInstance builds the single instance on first use, and its constructor loads
 * the file; a failed read or parse gives an empty map. getAddress looks up by createKey(lat, lon),
 * while addAddress stores under the address's query. Entries made by convert therefore come back
 * for the same coordinates. Each add posts EVENT_ADDRESS_CACHE_UPDATED, and the file is written
 * only when saveCache is called.
 */
package fi.caltetra.arcgis;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.diary.MySectionOfDay;
import fi.caltetra.tools.MyCache;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ArcGisReverseGeocodingCache {

	public static final String cachename = "reverse_geocode_cache.json";
	private static ArcGisReverseGeocodingCache instance = null;

	private Hashtable<String, ArcGisRgcAddress> cache = null;

	private ArcGisReverseGeocodingCache () {
		cache = loadCache();
		if (cache == null)
			cache = new Hashtable<String, ArcGisRgcAddress>();
	}

	public static ArcGisReverseGeocodingCache getInstance() {
		if (instance == null)
			instance = new ArcGisReverseGeocodingCache();

		return instance;
	}

	/**
	 * The key comes from the requested lat/lon, not from the point the service returned, so
	 * getAddress with the same inputs finds the entry. Returns null when the reply has no
	 * location, and create also returns null when the address part is missing.
	 */
	public static ArcGisRgcAddress convert(ArcGisReverseGeocodeResponse res,
			double lat, double lon) {
		ArcGisRgcAddress address = null;
		ArcGisReverseGeocodeResponse.Location l = res.getLocation();
		if (l == null)
			address = null;
		else {
			String key = ArcGisRgcAddress.createKey(lat,lon);
			address = ArcGisRgcAddress.create(res, key);
		}

		return address;
	}

	/**
	 *
	 * @param lat
	 * @param lon
	 * @return	If address is not found, returns null
	 */
	public ArcGisRgcAddress getAddress(double lat, double lon) {

		// createKey(60.1699, 24.9384) gives "lat=60.169900 lon=24.938400". %f keeps six decimals,
		// so coordinates that differ only past the sixth decimal share one entry.
		String key = ArcGisRgcAddress.createKey(lat, lon);

		ArcGisRgcAddress ret = null;

		ret = cache.get(key);

		return ret;
	}

	public void addAddress(ArcGisRgcAddress address) {
		if (address != null) {
			String key = address.getQuery();
			// An address with an existing query replaces the earlier entry.
			cache.put(key, address);
			MyApplication.getInstance().postEvent(MyActivityMain.EVENT_ADDRESS_CACHE_UPDATED, null);
		}
	}


	public void saveCache() {
		long millis = System.currentTimeMillis();
		final Gson gson = new Gson();
		Type type = new TypeToken<List<MySectionOfDay>>(){}.getType();
		// Stored as a flat list because each entry's key can be rebuilt from its query.
		List<ArcGisRgcAddress> storable = buildStorableList();
		final String s = gson.toJson(storable,type);
		millis = System.currentTimeMillis() - millis;
		Log.i(getClass().getName(), "StoringCache took "+millis+" ms");
		// Rewrites the whole file with every entry on each call.
		MyCache.writeToFile(cachename, new StringBuffer(s));
	}

	private List<ArcGisRgcAddress> buildStorableList() {
		List<ArcGisRgcAddress> ret = new ArrayList<ArcGisRgcAddress>();

		for(String key : cache.keySet()) {
			final ArcGisRgcAddress addr = cache.get(key);
			ret.add(addr);
		}

		return ret;
	}
	/**
	 * Returns null on a read failure or a parse failure; the constructor then starts from an empty
	 * map.
	 */
	private static Hashtable<String, ArcGisRgcAddress> loadCache() {
		long millis = System.currentTimeMillis();
		Hashtable<String, ArcGisRgcAddress> cache = null;

		final Gson gson = new Gson();
		String tag = ArcGisReverseGeocodingCache.class.getName();
		String json;
		try {
			json = MyCache.readSavedData(cachename);
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(tag, "Failed to read cache, will be regenerated");
			return null;
		}
		try {
			Type type = new TypeToken<List<ArcGisRgcAddress>>(){}.getType();
			List<ArcGisRgcAddress> resumed = gson.fromJson(json,type);
			// Gson gives null for empty text, which resumeCache turns into an empty map.
			cache = resumeCache(resumed);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			Log.w(tag, "Failed to parse cache file, will be regenerated");
		}
		millis = System.currentTimeMillis() - millis;
		Log.i(tag, "ResumingCache took "+millis+" ms");
		return cache;
	}
	private static Hashtable<String, ArcGisRgcAddress> resumeCache(
			List<ArcGisRgcAddress> resumed) {
		Hashtable<String, ArcGisRgcAddress> ret = new Hashtable<String, ArcGisRgcAddress>();
		if (resumed == null)
			return ret;

		if (resumed.size() != 0) {
			for (ArcGisRgcAddress s : resumed) {
				// Entries are keyed by their stored query, and a later duplicate overwrites an
				// earlier one.
				String key = s.getQuery();
				ret.put(key,s);
			}
		}

		return ret;
	}

}
