/*
 * Keeps a single in-memory copy of the persisted POI list, sorted by latitude, and answers whether
 * a location lies within 200 m of any POI. refresh rebuilds the instance from the database held by
 * MyApplication. This happens on first request and again after updateCoordinates stores a
 * downloaded list. The proximity check first narrows the sorted list to a latitude band with a
 * binary search, then filters by a longitude box, and only then measures true distances.
 */
package fi.caltetra.poi;

import android.location.Location;

import com.skobbler.ngx.SKCoordinate;

import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.childgps.MyApplication;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyPoiManager {

	private static MyPoiManager instance = null;
	/**
	 * Holds the POI list and its Last-Modified timestamp. coords stays null until a list has been
	 * stored.
	 */
	private MyCountryPoiDb db = null;
	
	private final Comparator<MyCoordinate> comparator = new MyCoordinate.LatitudeComparator();
	private MyPoiSearchTools.MyValueResolver resolver = null;
	private String lastmsg = "";
	
	/**
	 * The system property "path" can override this base location; getUrl appends the file name to
	 * it.
	 */
	final String path = System.getProperty("path", "https://storage.example/app/production/poidata/");
	final String filenameall = "AllCountries.json.gz";
	
	public static class MyCountryPoiDb implements Serializable {
		private static final long serialVersionUID = -2402623811328402600L;
		private List<MyCoordinate> coords = null;
		private String timestamp = null;
	}
	
	public static synchronized MyPoiManager getInstance() {
		if (instance == null) {
			refresh();
		}
		return instance;
	}
	
	public synchronized String getLastPoiMessage()
	{
		return lastmsg;		
	}
	
	/**
	 * Null when nothing has been stored, which makes the downloader fetch the list.
	 */
	public synchronized String getTimestamp() {
		return this.db.timestamp;
	}
	
	public synchronized String getUrl() {
		return path + filenameall;
	}
	
	public static synchronized void refresh() {
		MyApplication.MyCountry country = fi.caltetra.childgps.MyApplication.getInstance().getCountry();
		// With no stored database the manager starts with null coords, so every proximity check
		// returns false.
		MyCountryPoiDb db = fi.caltetra.childgps.MyApplication.getInstance().permanentGetPoiDb();
		
		if (db == null) {
			instance = new MyPoiManager(country, null, null);
		} else {
			instance = new MyPoiManager(db);
		}
	}
	
	/**
	 * True when any POI lies under 200 m from p. Whenever a search range is found, this also sets
	 * lastmsg and posts EVENT_UPDATE_LOCATION_DEBUG_MSG.
	 */
	public synchronized boolean isWithinLangChangePoi(SKCoordinate p) {
                boolean ret = false;

                if (p == null) {
                    ret = false;
                } else if (db.coords == null) {
                    ret = false;
                } else {
                    boolean iswithin = false;
                    double sphere = 40000000.0; // earth is 40000 km
                    // 200 / 40,000,000 * 360 = 0.0018 degrees, which is about 200 m of latitude.
                    double onemeterdegree = 200.0 / sphere * 360.0; // 200 meters => degrees
                    double comparedvalue = 0.0;
                    
                    if (comparator instanceof MyCoordinate.LatitudeComparator) {
                        comparedvalue = p.getLatitude();
                    } else if (comparator instanceof MyCoordinate.LongitudeComparator) {
                        comparedvalue = p.getLongitude();
                    }
                    
                    // Because the list is sorted by latitude, this returns the index range whose
                    // latitudes lie within 0.0018 degrees of p.
                    MyPoiSearchTools.MyRange r = MyPoiSearchTools.findAroundLightning(db.coords, comparedvalue, onemeterdegree, resolver);
                    
                    if (r == null) {
                        ret = false;
                    } else {
                        double distance = Double.MAX_VALUE;
                        int mindistindex = -1;
                        int within = 0;
                        double lat = p.getLatitude();
                        double lon = p.getLongitude();
                        double lowerlatrange = lat - onemeterdegree;
                        double upperlatrange = lat + onemeterdegree;
                        // A degree of longitude shrinks with the cosine of the latitude.
                        double londegree = onemeterdegree / Math.cos(Math.toRadians(lat));
                        // At latitude 60 the cosine is 0.5, so the longitude half-width doubles to
                        // 0.0036 degrees.
                        double lowerlonrange = lon - londegree;
                        double upperlonrange = lon + londegree;
                        
                        for (int i = r.low; i <= r.high; i++) {
                            MyCoordinate c = db.coords.get(i);
                            if (c.lat < lowerlatrange || c.lat > upperlatrange || c.lon < lowerlonrange || c.lon > upperlonrange) {
                                // omit coordinate from calculation
                            } else {
                                float[] result = new float[5];
                                // Writes the distance in meters into result[0].
                                Location.distanceBetween(lat, lon, c.lat, c.lon, result);
                                if (result[0] < 200) {
                                    ret = true;
                                    within++;
                                }
                                if (result[0] < distance) {
                                    distance = result[0];
                                    mindistindex = i;
                                }
                            }
                        }
                        // mindistindex stays -1 when no point passed the box. This includes an
                        // empty range, where low ends above high.
                        if (mindistindex >= 0) {
                            int d = (int) distance;
                            String name = db.coords.get(mindistindex).getName();
                            lastmsg = String.format("%d m to school %s (%d)", d, name, within);
                        } else {
                            lastmsg = "No pois within proximity";
                        }
                        MyApplication.getInstance().postEvent(MyActivityMain.EVENT_UPDATE_LOCATION_DEBUG_MSG, null);
                    }
                }
                return ret;
	}
	
	public void updateCoordinates(String timestamp, List<MyCoordinate> coords) {
		// Sorts the caller's list in place before storing it, so the stored list already meets the
		// searches' ordering rule.
		Collections.sort(coords, comparator);
		updateCoordinatesSync(timestamp, coords);
	}
	
	private static synchronized void updateCoordinatesSync(String timestamp, List<MyCoordinate> sorted) {
		MyCountryPoiDb db = new MyCountryPoiDb();
		db.coords = sorted;
		db.timestamp = timestamp;
		// Persists the new database. refresh then replaces the instance, so later getInstance
		// calls see the new list.
		fi.caltetra.childgps.MyApplication.getInstance().permanentSetPoiDb(db);
		refresh();
	}
	
	private void setComparator() {
		// comparator is always a LatitudeComparator here, so resolver becomes a LatResolver, and
		// the searches read the same axis the list is sorted by.
		if (comparator instanceof MyCoordinate.LatitudeComparator) {
			resolver = new MyPoiSearchTools.LatResolver();
		} else if (comparator instanceof MyCoordinate.LongitudeComparator) {
			resolver = new MyPoiSearchTools.LonResolver();
		} else {
			resolver = null;
		}
		
		if (db.coords != null) {
			// Sorting at construction also puts a list loaded from storage in order before any
			// search uses it.
			Collections.sort(db.coords, comparator);
		}
	}
	
	private MyPoiManager(MyApplication.MyCountry country, String timestamp, List<MyCoordinate> pois) {
		MyCountryPoiDb db = new MyCountryPoiDb();
		db.coords = pois;
		db.timestamp = timestamp;
		this.db = db;
		setComparator();
	}

	private MyPoiManager(MyCountryPoiDb db) {
		this.db = db;
		setComparator();
	}
}
