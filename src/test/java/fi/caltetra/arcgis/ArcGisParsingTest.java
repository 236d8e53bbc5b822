/*
 * Hand-written JSON is parsed with Gson into the response classes, and then into the results built
 * from them. The tests check that names, addresses and coordinates come out of the right keys.
 * Neither test shares state with the other.
 */
package fi.caltetra.arcgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * The geocoding answers are parsed with Gson as ArcGisTools does, so these check that the JSON
 * keys of the find and reverse-geocode answers reach the results built from them.
 */
public class ArcGisParsingTest {

	@Test
	public void findAnswerGivesFirstLocationNameAndCoordinate() {
		// A second location follows the first, so the result is shown to take its name and point
		// from the first entry.
		String json = "{\"spatialReference\":{\"wkid\":4326,\"latestWkid\":4326},"
				+ "\"locations\":["
				+ "{\"name\":\"Mannerheimintie 1, 00100, Helsinki\","
				+ "\"extent\":{\"xmin\":24.93,\"ymin\":60.16,\"xmax\":24.95,\"ymax\":60.18},"
				+ "\"feature\":{\"geometry\":{\"x\":24.9414,\"y\":60.1699},"
				+ "\"attributes\":{\"Score\":100,\"Addr_Type\":\"PointAddress\"}}},"
				+ "{\"name\":\"Second\",\"feature\":{\"geometry\":{\"x\":1,\"y\":2}}}]}";

		ArcGisGeocodeResponse resp = new Gson().fromJson(json, ArcGisGeocodeResponse.class);
		ArcGisParcelableResult res = new ArcGisParcelableResult(resp);

		assertEquals("Mannerheimintie 1, 00100, Helsinki", res.getName());
		// In the geometry, y is the latitude and x the longitude, so the result reads them in the
		// opposite order to the JSON.
		assertEquals(60.1699, res.getLatitude(), 1e-9);
		assertEquals(24.9414, res.getLongitude(), 1e-9);
		assertTrue(res.hasCoordinate());
	}

	@Test
	public void reverseAnswerGivesAddressAndCity() {
		String json = "{\"address\":{\"Match_addr\":\"Mannerheimintie 1, 00100, Helsinki\","
				+ "\"Address\":\"Mannerheimintie 1\",\"City\":\"Helsinki\",\"Postal\":\"00100\"},"
				+ "\"location\":{\"x\":24.9414,\"y\":60.1699,"
				+ "\"spatialReference\":{\"wkid\":4326,\"latestWkid\":4326}}}";

		ArcGisReverseGeocodeResponse resp = new Gson().fromJson(json, ArcGisReverseGeocodeResponse.class);
		// The key is built from the query coordinates (60.17, 24.94), not from the answer. The
		// address keeps this key as its query, while its coordinates come from the answer's
		// location.
		String key = ArcGisRgcAddress.createKey(60.17, 24.94);
		ArcGisRgcAddress addr = ArcGisRgcAddress.create(resp, key);

		// The formatted address comes from "Address", not from "Match_addr", which also holds the
		// postcode and city.
		assertEquals("Mannerheimintie 1", addr.getFormattedAddress());
		assertEquals("Helsinki", addr.getCity());
		assertEquals(60.1699, addr.getLatitude(), 1e-9);
		assertEquals(24.9414, addr.getLongitude(), 1e-9);
		assertEquals(key, addr.getQuery());
	}

}
