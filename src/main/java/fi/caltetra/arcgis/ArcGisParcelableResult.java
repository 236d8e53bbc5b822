/*
 * A place result that Android components can pass to each other as a Parcelable and that can be
 * sorted by its order field. It is built from a geocode reply (first location's name and first
 * coordinate), from a suggestion (text and magicKey, no coordinates) or from a Parcel. getAddress
 * and getCity read comma-separated parts of name, and hasCoordinate reports whether real
 * coordinates were set.
 */
package fi.caltetra.arcgis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class ArcGisParcelableResult implements Parcelable,
Comparator<ArcGisParcelableResult> {

	/**
	 * The -999 defaults fail hasCoordinate, so a result built from a suggestion reports no
	 * coordinate until its coordinates are set.
	 */
	private double longitude = -999;
	private double latitude = -999;

	private String name = null;
	private String magicKey = null;
	private int order = 0;

	public ArcGisParcelableResult() {
		name = "";
	}
	/**
	 * Must read in the same order that writeToParcel writes: latitude, longitude, name, magicKey.
	 * order is not parcelled and comes back as 0.
	 */
	public ArcGisParcelableResult(Parcel parcel) {
		this.latitude = parcel.readDouble();
		this.longitude = parcel.readDouble();
		this.name = parcel.readString();
		this.magicKey = parcel.readString();
	}

	/**
	 * With no locations, name stays null and both coordinates keep -999.
	 */
	public ArcGisParcelableResult(ArcGisGeocodeResponse response) {
		ArcGisGeocodeResponse.Location[] locations = response.getLocations();

		if (locations != null) {
			if (locations.length != 0) {
				ArcGisGeocodeResponse.Location l = locations[0];

				name = l.getName();
				ArcGisGeocodeResponse.Coordinate c = response
						.getFirstCoordinate();
				latitude = c.getLatitude();
				longitude = c.getLongitude();
			}
		}
	}

	public ArcGisParcelableResult(ArcGisSuggestResponse resp) {
		name = resp.getText();
		magicKey = resp.getMagicKey();
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(name);
		dest.writeString(magicKey);
	}

	// CREATOR
	public static final Parcelable.Creator<ArcGisParcelableResult> CREATOR = new Parcelable.Creator<ArcGisParcelableResult>() {
		@Override
		public ArcGisParcelableResult createFromParcel(Parcel pc) {
			return new ArcGisParcelableResult(pc);
		}

		@Override
		public ArcGisParcelableResult[] newArray(int size) {
			return new ArcGisParcelableResult[size];
		}

	};
	@Override
	public String toString() {
		return "ArcGisParcelableResult [longitude=" + longitude + ", latitude="
				+ latitude + ", name=" + name + ", magicKey=" + magicKey + "]";
	}

	/**
	 * For "Main St 1, 00100, Helsinki", index 1 gives "00100" and index 5 gives ""; a null text
	 * also gives "".
	 */
	private String getElem(String text, int index) {

		String elem = null;

		if (text == null)
			elem = "";
		else {
			String[] elems = text.split(",");
			if (index >= elems.length)
				elem = "";
			else {
				final String ret = elems[index];
				elem = ret.trim();
			}
		}

		return elem;
	}


	/**
	 * Uses Integer.parseInt, so "00100" counts as a number, while "FI-00100" and values beyond the
	 * int range do not.
	 */
	private boolean isNumber(String s) {

		boolean result = false;

		if (s != null) {
			try {
				Integer.parseInt(s);
				result = true;
			}catch(Exception e) {
			}
		}

		return result;
	}

	/**
	 * "Main St 1, 00100, Helsinki" gives "Helsinki", because element 1 is numeric; "Main St 1,
	 * Helsinki" gives "Helsinki" from element 1.
	 */
	public String getCity() {
		String s1 = getElem(this.name,1);
		String s2 = getElem(this.name,2);

		// A numeric second element is a postal code, so the city follows it
		s2 = isNumber(s1) ? s2 : s1;

		return s2;
	}

	public String getAddress() {
		String ret = getElem(this.name,0);

		return ret;
	}

	public String getMagicKey() {
		return magicKey;
	}


	public void setMagicKey(String magicKey) {
		this.magicKey = magicKey;
	}


	public int getOrder() {
		return order;
	}


	public void setOrder(int order) {
		this.order = order;
	}


	/**
	 * Uses only the two arguments and ignores this, so any instance can serve as the comparator.
	 * It sorts by ascending order.
	 */
	@Override
	public int compare(ArcGisParcelableResult obj1,
			ArcGisParcelableResult obj2) {
		return obj1.order < obj2.order ? -1
				: obj1.order > obj2.order ? 1 : 0;
	}

	public boolean hasCoordinate() {

		// True when |latitude| ≤ 90 and |longitude| ≤ 180, so (0, 0) passes and the -999 defaults
		// fail.
		boolean ret = Math.abs(latitude) > 90 ? false : Math.abs(longitude) > 180 ? false : true;

		return ret;
	}

}
