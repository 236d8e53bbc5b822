/*
 * One reverse-geocoded address: the coordinates the service returned, the formatted address and
 * city, the query key it was requested under, and a known-address flag that starts true. create
 * builds one from a reverse geocode reply, logging and returning null when the reply lacks its
 * location or address part. createKey produces the coordinate key string that
 * ArcGisReverseGeocodingCache uses for lookups.
 */
package fi.caltetra.arcgis;

import android.util.Log;

import java.util.Locale;

public class ArcGisRgcAddress {

	private String query = "";

	private double latitude = 0;
	private double longitude = 0;

	private String formattedAddress = null;
	private String city = null;

	private boolean knownAddress = true;

	public ArcGisRgcAddress (double latitude, double longitude, String query) {
		setLatitude(latitude);
		setLongitude(longitude);
		setQuery(query);
	}


	/**
	 * Latitude and longitude come from the reply's location (y and x), while query is whatever the
	 * caller passes. getKey, built from the stored coordinates, can therefore differ from
	 * getQuery.
	 */
	public static ArcGisRgcAddress create(ArcGisReverseGeocodeResponse res, String query) {
		ArcGisRgcAddress ret = null;

		ArcGisReverseGeocodeResponse.Location l = res.getLocation();
		ArcGisReverseGeocodeResponse.Address address = res.getAddress();

		if (l == null)
			Log.i(ArcGisRgcAddress.class.getName(),"No Location found");
		else
			if (address == null)
				Log.i(ArcGisRgcAddress.class.getName(),"No Address found");
			else {
				final double lat = l.getY();
				final double lon = l.getX();

				ret = new ArcGisRgcAddress(lat,lon,query);
				ret.setFormattedAddress(address.getAddress());
				ret.setCity(address.getCity());
			}

		return ret;
	}
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	public static String createKey(double latitude, double longitude) {

		// Locale.ENGLISH keeps '.' as the decimal separator, so keys do not change with the device
		// locale (a Finnish locale would write commas).
		String s =  String.format(Locale.ENGLISH, "lat=%f lon=%f",latitude, longitude);
		return s;
	}


	/**
	 * Built from the returned coordinates; the cache stores and looks up entries by getQuery, not
	 * by this key.
	 */
	public String getKey() {
		String ret = createKey(latitude,longitude);

		return ret;
	}


	public String getCity() {
		return city;
	}


	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public void setCity(String city) {
		this.city = city;
	}


	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public boolean addressIsKnown() {
		return knownAddress;
	}
	public void setAddressIsKnown(boolean isKnown) {
		knownAddress = isKnown;
	}
}
