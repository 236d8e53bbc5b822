package fi.caltetra.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.skobbler.ngx.SKCoordinate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import fi.caltetra.AppTestSupport;
import fi.caltetra.childgps.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class PoiDataTest {

	@BeforeClass
	public static void startServer() {
		// The server is started once, before all the tests.
		AppTestSupport.server();
	}

	private static MyCoordinate poi(double lat, double lon) {
		MyCoordinate c = new MyCoordinate();
		c.setLat(lat);
		c.setLon(lon);
		return c;
	}

	@Test
	public void appDownloadsPoisAtStartAndAgainAfterCountryChange() {
		MyApplication app = MyApplication.getInstance();
		// a new process: no manager yet, nothing stored
		MyPoiManager.refresh();
		app.onCreate();
		// onCreate begins the download. waitFor polls until the POI database exists.
		AppTestSupport.waitFor(() -> app.permanentGetPoiDb());
		MyPoiManager.refresh();
		// The timestamp is kept so the test can tell when a newer set has replaced it.
		String first = MyPoiManager.getInstance().getTimestamp();
		assertTrue(MyPoiManager.getInstance().isWithinLangChangePoi(new SKCoordinate(60.1660, 24.9270)));
		// every download begun so far (by each start) has ended, so none stores the old file after the change
		AppTestSupport.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(MyPoiDownloader.class.getName()))));

		try {
			// The replacement file holds only one Stockholm POI.
			AppTestSupport.server().putFile("poidata/AllCountries.json",
					"{\"pois\":[{\"lat\":59.3480,\"lon\":18.0560,\"name\":\"Norra Real\"}]}");
			app.setCountry(MyApplication.MyCountry.SV);
			// A changed timestamp shows that the country change stored the new file.
			AppTestSupport.waitFor(() -> !first.equals(MyPoiManager.getInstance().getTimestamp()));
			assertTrue(MyPoiManager.getInstance().isWithinLangChangePoi(new SKCoordinate(59.3480, 18.0560)));
			// The Helsinki POI is gone, so the new set replaced the old one rather than being
			// merged with it.
			assertFalse(MyPoiManager.getInstance().isWithinLangChangePoi(new SKCoordinate(60.1660, 24.9270)));
		} finally {
			AppTestSupport.server().clearFiles();
		}
	}

	@Test
	public void unchangedLastModifiedSkipsTheDownload() throws Exception {
		String url = MyPoiManager.getInstance().getUrl();
		// The server's own Last-Modified value comes back null with no error. An older date
		// downloads all 26 POIs.
		String lastModified = new URL(url).openConnection().getHeaderField("Last-Modified");
		StringBuilder error = new StringBuilder();
		assertNull(new MyPoiDownloader(url, lastModified).readPois(error));
		assertEquals("", error.toString());
		assertEquals(26, new MyPoiDownloader(url, "Mon, 01 Jan 2001 00:00:00 GMT").readPois(error).size());
	}

	@Test
	public void poiWithAnotherKeyIsRead() {
		try {
			AppTestSupport.server().putFile("poidata/AllCountries.json",
					"{\"pois\":[{\"id\":7,\"lat\":59.3480,\"lon\":18.0560,\"name\":\"Norra Real\"}]}");
			// With no Last-Modified value, the file is read. The extra "id" key does not stop the
			// POI from being parsed.
			List<MyCoordinate> pois = new MyPoiDownloader(MyPoiManager.getInstance().getUrl(), null).readPois(null);
			assertEquals("Norra Real", pois.get(0).getName());
		} finally {
			AppTestSupport.server().clearFiles();
		}
	}

	@Test
	public void withinMeansUnderPoiRadiusOfAPoi() {
		List<MyCoordinate> pois = new ArrayList<MyCoordinate>();
		pois.add(poi(60.1660, 24.9270));
		pois.add(poi(60.1615, 24.9420));
		MyPoiManager.getInstance().updateCoordinates("now", pois);
		MyPoiManager manager = MyPoiManager.getInstance();
		// 150 m and 250 m north of the first, then 150 m east of it; POI_RADIUS is 200 m
		assertTrue(manager.isWithinLangChangePoi(new SKCoordinate(60.1660 + 150 / 111320.0, 24.9270)));
		assertFalse(manager.isWithinLangChangePoi(new SKCoordinate(60.1660 + 250 / 111320.0, 24.9270)));
		assertTrue(manager.isWithinLangChangePoi(new SKCoordinate(60.1660, 24.9270 + 150 / (111320.0 * Math.cos(Math.toRadians(60.1660))))));
		assertTrue(manager.isWithinLangChangePoi(new SKCoordinate(60.1615, 24.9420)));
	}

	@Test
	public void searchWindowEndingOnTheLastKeyEndsThere() throws Exception {
		List<MyCoordinate> pois = new ArrayList<MyCoordinate>();
		// The latitudes 1, 3 and 5 are sorted, as the search needs.
		pois.add(poi(1, 0));
		pois.add(poi(3, 0));
		pois.add(poi(5, 0));
		// on its own thread, so that a search that never ends fails the test
		FutureTask<MyPoiSearchTools.MyRange> search = new FutureTask<MyPoiSearchTools.MyRange>(
				() -> MyPoiSearchTools.findAroundLightning(pois, 4, 1, new MyPoiSearchTools.LatResolver()));
		Thread thread = new Thread(search);
		thread.setDaemon(true);
		thread.start();
		// If the search does not end, get throws TimeoutException after 10 s. The daemon thread
		// does not keep the JVM running.
		MyPoiSearchTools.MyRange r = search.get(10, TimeUnit.SECONDS);
		// With 4 and 1 the expected range is indices 1 to 2, the entries 3 and 5, so the window
		// ends on the last key.
		assertEquals(1, r.low);
		assertEquals(2, r.high);
	}
}
