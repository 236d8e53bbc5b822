// Plain stand-in of the map SDK: a geographic coordinate, built as (latitude, longitude).
package com.skobbler.ngx;

public class SKCoordinate {

	private double latitude;
	private double longitude;

	public SKCoordinate() {
	}

	public SKCoordinate(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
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

	@Override
	public String toString() {
		return "(" + latitude + ", " + longitude + ")";
	}
}
