package fi.caltetra.arcgis;

/**
 * Gson target for a reverse-geocode response, so field names must match the JSON keys, including
 * the capitalised keys of the address object. In location y is latitude and x is longitude.
 */
public class ArcGisReverseGeocodeResponse {

	private Address address = null;
	private Location location = null;

	public static class Address {

		private String Address = null;
		private String City = null;

		public String getAddress() {
			return Address;
		}

		public String getCity() {
			return City;
		}

		@Override
		public String toString() {
			return "Address [Address=" + Address + ", City=" + City + "]";
		}

	}

	public static class Location {

		/**
		 * -999 lies outside every latitude and longitude range and marks a value the JSON did not
		 * supply.
		 */
		private double x = -999;
		private double y = -999;

		public double getX() {
			return x;
		}

		public double getY() {
			return y;
		}

		@Override
		public String toString() {
			return "Location [x=" + x + ", y=" + y + "]";
		}

	}

	public Address getAddress() {
		return address;
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return "ArcGisReverseGeocodeResponse [address=" + address
				+ ", location=" + location + "]";
	}

}
