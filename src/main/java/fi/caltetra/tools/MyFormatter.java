/*
 * Static helpers that turn distances, durations, clock times, addresses and coordinates into
 * display strings. positionToString builds on convertToDegreesAndMinutes, and
 * getMichelinAddressPart2 builds on getMichelinAddressPart1. main prints formatDistance for sample
 * values gathered with addAround.
 */
package fi.caltetra.tools;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 *
 * Some common string formatting functionality.
 * 
 */

public class MyFormatter {

	/**
	 * Formats a distance string e.g. 123 m, 0.6 km etc.
	 * @param distanceMeters
	 * @return the formatted distance
	 */
	
	public static String formatDistance(int distanceMeters) {
		String ret;
		// Negative values come back as the bare number with no unit.
		if (distanceMeters < 0) {
			ret = "" + distanceMeters;
		} else if (distanceMeters <= 999) {
			ret = distanceMeters + " m";
		} else if (distanceMeters <= 10000) {
			// Values from 1000 to 10000 keep one decimal, with an English locale so the separator
			// is a dot: 1900 gives "1.9 km" and 10000 gives "10.0 km".
			float val = ((float) distanceMeters) / 1000.0f;
			ret = String.format(Locale.ENGLISH, "%.1f km", val);
		} else {
			// Above 10000 the kilometres are truncated: 12900 gives "12 km".
			int kmval = distanceMeters / 1000;
			ret = kmval + " km";
		}

		return ret;
	}

	/**
	 * Gets a simple minute formatted H:MM string.
	 * @param date
	 * @return the formatted time, or an empty string if date is null
	 */
	
	public static String getTimeOclock(Date date) {
		if (date == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// The hour is not padded but the minute is, so five past nine reads "9:05"; the default
		// time zone is used.
		String hour = "" + calendar.get(Calendar.HOUR_OF_DAY);
		String minute = "" + calendar.get(Calendar.MINUTE);
		if (minute.length() < 2)
			minute = "0" + minute;
		return String.format("%s:%s", hour, minute);
	}

	/**
	 * Format a time string in seconds.. e.g. 54 s, 2 min, 1 t 50 min
	 * @param timeSeconds
	 * @return the formatted time
	 */
	
	public static String formatTime(int timeSeconds) {

		if (timeSeconds < 0) {
			// Integer.MIN_VALUE stays negative after negation and is printed as seconds.
			timeSeconds = -timeSeconds;
		}

		String ret = "";
		if (timeSeconds < 60) {
			ret = timeSeconds + " s";
		} else if (timeSeconds < 3600) {
			ret = (timeSeconds / 60) + " min";
		} else {
			// Example: 6600 s gives 1 hour and (6600 - 3600) / 60 = 50 minutes, so "1 t 50 min".
			int hours = timeSeconds / 3600;
			int minutes = (timeSeconds - hours * 3600) / 60;
			ret = hours + " t " + minutes + " min";
		}

		return ret;
	}

	public static void addAround(List<Integer> values, int value) {
		// Adds four sample values around value, including half of it.
		values.add(value-1);
		values.add(value);
		values.add(value/2);
		values.add(value+1);
	}
	
	public static String getMichelinAddressPart1(String address) {
		if (address == null) {
			return "";
		}
		String[] parts = address.split(" ");
		// Returns the text before the first space; an empty string or a leading space yields "".
		return parts[0];
	}
	
	public static String getMichelinAddressPart2(String address) {
		if (address == null) {
			return "";
		}
		String firstpart = getMichelinAddressPart1(address);
		try {
			// Skips the first part and one space: "Main 5 B" gives "5 B". Without a space, the
			// substring throws and "" is returned.
			String ret = address.substring(firstpart.length() + 1);
			return ret;
		} catch (Exception e) {
			return "";
		}
	}
	
	public static String convertToDegreesAndMinutes(double c, String postfix) {
		// Each part is truncated, not rounded: 60.5 gives 60° 30' 0".
		int degrees = (int) c;
		double left = (c-degrees)*60;
		int minutes = (int)left;
		double left2 = left - minutes;
		int seconds = (int)(left2*60.0);
		String ret = String.format(Locale.ENGLISH, "%d\u00b0 %d' %d\" %s", degrees, minutes, seconds, postfix);
		return ret;
	}
	
	public static String positionToString(SKPosition pos) {
		if (pos == null) {
			return "";
		}
		SKCoordinate c = pos.getCoordinate();
		if (c == null) {
			return "";
		}
		
		String latposfix = "N";
		String lonposfix = "E";
		double lat = c.getLatitude();
		double lon = c.getLongitude();
		// A latitude or longitude of exactly zero counts as N or E.
		if (lat < 0) {
			latposfix = "S";
		}
		if (lon < 0) {
			lonposfix = "W";
		}
		
		// the hemisphere postfix carries the sign
		String strlat = convertToDegreesAndMinutes(Math.abs(c.getLatitude()),latposfix);
		String strlon = convertToDegreesAndMinutes(Math.abs(c.getLongitude()),lonposfix);
		String ret = String.format(Locale.ENGLISH,"%s, %s", strlat, strlon);
		return ret;
	}

	static public void main(String[] args) {
		List<Integer> values = new ArrayList<Integer>();
		
		addAround(values, 0);
		addAround(values, 1);
		addAround(values, 10);
		addAround(values, 100);
		addAround(values, 1000);
		addAround(values, 10000);
		addAround(values, 100000);
		addAround(values, 1000000);
		addAround(values, 10000000);
		values.add(-1);
		addAround(values,1200); 
		addAround(values,1900);
		addAround(values,12900); 
		addAround(values,1290454354); 
		
		
		// Each sample is printed on its own line, followed by the result for 1100.
		for (Integer i : values) {
			System.out.println(formatDistance(i));
		}
		
		System.out.println(formatDistance(1100));
	}

	
}
