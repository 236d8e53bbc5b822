/*
 * Gson model of an address search reply: a spatial reference plus candidate matches, each with
 * address text, score, location and nested types shared with ArcGisGeocodeResponse.
 * getFirstCoordinate turns the first candidate's location into a Coordinate.
 */
package fi.caltetra.arcgis;

import java.util.Arrays;

public class ArcGisFindAddressResponse {

	ArcGisGeocodeResponse.SpatialReference spatialReference = null;
	Candidate[] candidates = null;


	public static class Candidate {

		String address = null;
		Location location = null;
		double score = 0;
		ArcGisGeocodeResponse.Attributes attributes = null;
		ArcGisGeocodeResponse.Extent extent = null;

		@Override
		public String toString() {
			return "Candidate [address=" + address + ", location=" + location
					+ ", score=" + score + ", attributes=" + attributes
					+ ", extent=" + extent + "]";
		}

	}
	public static class Location {

		/**
		 * -999 lies outside every valid latitude and longitude, so a location missing from the
		 * JSON remains recognizable.
		 */
		private double x = -999;
		private double y = -999;

		public double getX() {
			return x;
		}

		public void setX(double x) {
			this.x = x;
		}

		public double getY() {
			return y;
		}

		public void setY(double y) {
			this.y = y;
		}

		@Override
		public String toString() {
			return "Location [x=" + x + ", y=" + y + "]";
		}


	}
	@Override
	public String toString() {
		return "ArcGisFindAddressResponse [spatialReference="
				+ spatialReference + ", candidates="
				+ Arrays.toString(candidates) + "]";
	}

	/**
	 * Returns null for a missing or empty candidates array or a null first entry. Only index 0 is
	 * used, whatever the scores, and y becomes latitude, x longitude.
	 */
	public ArcGisGeocodeResponse.Coordinate getFirstCoordinate() {

		ArcGisGeocodeResponse.Coordinate ret = null;

		if (candidates != null) {
			if (candidates.length != 0) {
				Candidate c = candidates[0];
				if (c != null) {
					ArcGisFindAddressResponse.Location l = c.location;
					ret = new ArcGisGeocodeResponse.Coordinate();
					ret.setLattitude(l.getY());
					ret.setLongitude(l.getX());
				}
			}
		}

		return ret;
	}

}
