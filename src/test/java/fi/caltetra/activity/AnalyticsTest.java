package fi.caltetra.activity;

import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.caltetra.AppTestSupport;
import fi.caltetra.childgps.MyApplication;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	private static boolean arrived(String section, long since) {
		for (StandInServer.AnalyticsEvent e : AppTestSupport.server().analyticsEvents()) {
			if (section.equals(e.attributes.get("a0")) && Long.parseLong(e.attributes.get("aD")) >= since) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aScreensEventReachesTheCollectorWithTheCountry() {
		long start = System.currentTimeMillis();
		// a device with a network: Android keeps the connectivity broadcast sticky
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MyApplication.getInstance().setCountry(MyApplication.MyCountry.SV);
		// Screens that other tests showed with no network left their events queued; they go out
		// first, one screen per post, and a full queue (50) drops new ones: so the screen is
		// opened again every few seconds until its event has come.
		long[] opened = { 0 };
		AppTestSupport.waitFor(() -> {
			if (arrived("Settings_SE", start)) {
				return true;
			}
			if (System.currentTimeMillis() - opened[0] > 3000) {
				Robolectric.buildActivity(MyActivitySettings.class).setup();
				opened[0] = System.currentTimeMillis();
			}
			return false;
		}, 60000);
	}
}
