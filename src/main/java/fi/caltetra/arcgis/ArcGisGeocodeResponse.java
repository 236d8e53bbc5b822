package fi.caltetra.arcgis;

import java.util.Arrays;

/**
 * Gson target for a find response, so field names must match the JSON keys. Each location holds
 * its point in feature.geometry, where y is latitude and x is longitude.
 */
public class ArcGisGeocodeResponse {

	SpatialReference spatialReference = null;
	Location[] locations = null;

	public static class SpatialReference {

		int wkid = 0;
		int latestWkid = 0;

		@Override
		public String toString() {
			return "SpatialReference [wkid=" + wkid + ", latestWkid="
					+ latestWkid + "]";
		}

	}

	public static class Extent {

		double xmin = 0;
		double ymin = 0;
		double xmax = 0;
		double ymax = 0;

		@Override
		public String toString() {
			return "Extent [xmin=" + xmin + ", ymin=" + ymin + ", xmax="
					+ xmax + ", ymax=" + ymax + "]";
		}

	}

	public static class Attributes {

		double Score = 0;
		String Addr_Type = null;

		@Override
		public String toString() {
			return "Attributes [Score=" + Score + ", Addr_Type=" + Addr_Type
					+ "]";
		}

	}

	static class Geometry {

		/**
		 * -999 lies outside every latitude and longitude range and marks a value the JSON did not
		 * supply.
		 */
		double x = -999;
		double y = -999;

		@Override
		public String toString() {
			return "Geometry [x=" + x + ", y=" + y + "]";
		}

	}

	static class Feature {

		Geometry geometry = null;
		Attributes attributes = null;

		@Override
		public String toString() {
			return "Feature [geometry=" + geometry + ", attributes="
					+ attributes + "]";
		}

	}

	public static class Location {

		String name = null;
		Extent extent = null;
		Feature feature = null;

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "Location [name=" + name + ", extent=" + extent
					+ ", feature=" + feature + "]";
		}

	}

	public static class Coordinate {

		/**
		 * -999 marks "no coordinate", as in ArcGisParcelableResult.
		 */
		private double latitude = -999;
		private double longitude = -999;

		public Coordinate() {
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLattitude(double latitude) {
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
			return "Coordinate [latitude=" + latitude + ", longitude="
					+ longitude + "]";
		}

	}

	public Location[] getLocations() {
		return locations;
	}

	/**
	 * Uses only the first location. Returns null when there are no locations or the first is null.
	 * A location without a feature or geometry gives a coordinate left at -999.
	 */
	public Coordinate getFirstCoordinate() {

		Coordinate ret = null;

		if (locations != null) {
			if (locations.length != 0) {
				Location l = locations[0];
				if (l != null) {
					ret = new Coordinate();
					if (l.feature != null && l.feature.geometry != null) {
						ret.setLattitude(l.feature.geometry.y);
						ret.setLongitude(l.feature.geometry.x);
					}
				}
			}
		}

		return ret;
	}

	@Override
	public String toString() {
		return "ArcGisGeocodeResponse [spatialReference=" + spatialReference
				+ ", locations=" + Arrays.toString(locations) + "]";
	}

}
