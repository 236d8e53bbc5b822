/*
 * Holds one named point with latitude, longitude and an optional time. It also provides
 * comparators that sort points by either axis and a conversion to the map SDK's coordinate type.
 * The binary searches over POIs depend on a list sorted with one of these comparators.
 */
package fi.caltetra.poi;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCoordinate {

	/**
	 * Orders ascending by latitude: returns -1 when c1 is smaller, 0 when equal and 1 otherwise.
	 * For example, 60.1 against 60.2 gives -1.
	 */
	public static class LatitudeComparator implements Comparator<MyCoordinate> {
		@Override
		public int compare(MyCoordinate c1, MyCoordinate c2) {
			double l1 = c1.getLat();
			double l2 = c2.getLat();
			int ret = -1;
			
			if (l1 == l2) {
				ret = 0;
			} else if (!(l1 < l2)) {
				ret = -ret;
			}
			return ret;
		}
	}

	public static class LongitudeComparator implements Comparator<MyCoordinate> {
		@Override
		public int compare(MyCoordinate c1, MyCoordinate c2) {
			double l1 = c1.getLon();
			double l2 = c2.getLon();
			int ret = -1;
			
			if (l1 == l2) {
				ret = 0;
			} else if (!(l1 < l2)) {
				ret = -ret;
			}
			return ret;
		}
	}

	String name = "";
	/**
	 * -999 lies outside every valid latitude and longitude, so it marks a value that was never
	 * set.
	 */
	double lat = -999;
	double lon = -999;
	private Date time = null;
	
	public MyCoordinate()
	{
	}
	
	public String getName() {
		return name;
	}
	
	public MyCoordinate myclone()
	{
		MyCoordinate cp = new MyCoordinate();
		cp.name = name;
		cp.lat = lat;
		cp.lon = lon;
		// Copies the Date reference, so the clone and the original share one Date object.
		cp.time = time;
		return cp;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public double getLat() {
		return lat;
	}
	
	public void setLat(double lat) {
		this.lat = lat;
	}
	
	public double getLon() {
		return lon;
	}
	
	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public Date getTime()
	{
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public void setTime(long time) {
		Date date = new Date(time);
		this.time = date;
	}
	
	public String toString()
	{
		// Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale is.
		String s = String.format(Locale.ENGLISH, "Lat = %f lon = %f name = %s", lat, lon, name);
                if (time != null) {
                    s = String.format(Locale.ENGLISH, "Lat = %f lon = %f name = %s time = %s", lat, lon, name, time.toString());
                }
		return s;
	}
	
	public static List<SKCoordinate> convert(List<MyCoordinate> list) {
		// A null list yields null rather than an empty list. Names and times are not carried over.
		List<SKCoordinate> ret = null;
		
		if (list != null) {
		ret = new ArrayList<SKCoordinate>(); 
			
			for (MyCoordinate c : list) {
				SKCoordinate skc = new SKCoordinate();
				skc.setLatitude(c.getLat());
				skc.setLongitude(c.getLon());
				ret.add(skc);
			}
		}
		return ret;
	}
}
