package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.ixmefen.android.AndroidCSA;
import com.ixmefen.android.FormValue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.caltetra.AppTestSupport;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/**
	 * Opens a screen, which starts the app's analytics, and runs send until an event whose attribute name is value,
	 * sent since the call, has come at the collector; gives that event.
	 */
	private static StandInServer.AnalyticsEvent sendUntilArrived(Runnable send, String name, String value) {
		long start = System.currentTimeMillis();
		// a device with a network: Android keeps the connectivity broadcast sticky
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Screens that other tests showed with no network left their events queued; they go out
		// first, one screen per post, and a full queue (50) drops new ones: so the screen is
		// opened and the event sent again every few seconds until it has come.
		long[] sent = { 0 };
		return AppTestSupport.waitFor(() -> {
			for (StandInServer.AnalyticsEvent e : AppTestSupport.server().analyticsEvents()) {
				if (value.equals(e.attributes.get(name)) && Long.parseLong(e.attributes.get("aD")) >= start) {
					return e;
				}
			}
			if (System.currentTimeMillis() - sent[0] > 3000) {
				Robolectric.buildActivity(MyActivitySettings.class).setup();
				send.run();
				sent[0] = System.currentTimeMillis();
			}
			return null;
		}, 60000);
	}

	@Test
	public void aScreensEventReachesTheCollectorWithTheCountry() {
		MyApplication.getInstance().setCountry(MyApplication.MyCountry.SV);
		sendUntilArrived(() -> { }, "a0", "Settings_SE");
	}

	@Test
	public void aClickWithNoDataOrTimingIsSentWithoutThem() {
		StandInServer.AnalyticsEvent e = sendUntilArrived(() -> AndroidCSA.sendClickEvent("Menu", "", "Open", null, null), "av", "Open");
		assertFalse(e.attributes.containsKey("tu"));
		assertFalse(e.attributes.containsKey("uv"));
	}

	@Test
	public void aListItemValueArrivesAsItWasSelected() {
		StandInServer.AnalyticsEvent e = sendUntilArrived(
				() -> AndroidCSA.sendListItemSelect("Equalizer", "", "Voice", "Settings", "Now", 2, "Ann & Bo + quiet"), "av", "Voice");
		assertEquals("Ann & Bo + quiet", e.attributes.get("a0"));
		assertEquals("/Settings/Equalizer/", e.attributes.get("aN"));
	}

	@Test
	public void aFormsNameArrivesAsItWasGiven() {
		StandInServer.AnalyticsEvent e = sendUntilArrived(
				() -> AndroidCSA.sendFormValues("Request form", "request", new FormValue[0]), "ap", "formvalues");
		assertEquals("Request form", e.attributes.get("tu"));
		assertEquals("request", e.attributes.get("uv"));
	}

	@Test
	public void noVisitorTokenIsSentWhenItsCollectionIsOff() throws Exception {
		// the app's process started anew, its analytics told not to collect the visitor token
		Field csa = AndroidCSA.class.getDeclaredField("csa");
		csa.setAccessible(true);
		csa.set(null, null);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidCSA.getInstance("IFI", CSAWrapper.CELEBRUS_COLLECTION_URL, activity, false, false);
		AndroidCSA.startActivity(activity);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// the configuration keeps the database id just before the token, and events wait until it has ended
		SharedPreferences prefs = activity.getSharedPreferences("CelebrusPrefsFile", 0);
		AppTestSupport.waitFor(() -> !prefs.getString("CelebrusDBID", "").isEmpty(), 30000);
		StandInServer.AnalyticsEvent e = sendUntilArrived(() -> AndroidCSA.sendNavigate("NoToken"), "a0", "NoToken");
		assertEquals("", e.attributes.get("az"));
	}
}
