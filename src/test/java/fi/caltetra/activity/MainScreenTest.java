/*
 * Exercises the main map screen under Robolectric. It checks where the map centres as positions
 * arrive, the tutorial panel and whether it returns on a later start, and the warning dialogs that
 * open location or Wi-Fi settings. Tests set preferences through AppTestSupport.welcomed() and the
 * application before building the activity, so the activity sees them during setup. Positions are
 * fed with AppTestSupport.moveTo, and the centre is read back through assertCentre.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Button;

import com.skobbler.ngx.SKCoordinate;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.fragment.MyFragmentMain;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/**
	 * Compares within 1e-6 degrees, about a tenth of a metre in latitude, so small rounding in the
	 * map's coordinates does not fail the check.
	 */
	private static void assertCentre(MyActivityMain main, double lat, double lon) {
		SKCoordinate centre = AppTestSupport.mapCentre(main);
		assertEquals(lat, centre.getLatitude(), 1e-6);
		assertEquals(lon, centre.getLongitude(), 1e-6);
	}

	@Test
	public void mapCentresOnFirstPositionAndLocateStopsNavigationAndCentres() {
		// The tutorial is marked as shown so its panel stays off the map for this test.
		AppTestSupport.welcomed().permanentSetTutorialShown(true);
		ActivityController<MyActivityMain> controller = Robolectric.buildActivity(MyActivityMain.class).setup();
		MyActivityMain main = controller.get();
		AppTestSupport.moveTo(main, 60.1720, 24.9370);
		assertCentre(main, 60.1720, 24.9370);

		// later positions leave the map where it is, until Locate
		AppTestSupport.moveTo(main, 60.1690, 24.9490);
		// A second position leaves the centre on the first one, 60.1720, 24.9370.
		assertCentre(main, 60.1720, 24.9370);
		// Navigation to Bulevardi is started before the compass click, so the test can check that
		// the click both ends navigation and recentres.
		AppTestSupport.start(controller, AppTestSupport.routeTo(controller, AppTestSupport.place("Bulevardi, Helsinki", 60.1640, 24.9380)));
		main.findViewById(MyFragmentMain.COMPASS_BUTTON_ID).performClick();
		assertFalse(MyActivityMain.isNavigating());
		// After the compass click the map sits at the latest position, not the first.
		assertCentre(main, 60.1690, 24.9490);
	}

	@Test
	public void tutorialWalksFourScreensAndIsNotShownAgain() {
		AppTestSupport.welcomed();
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		// The tutorial panel appears asynchronously, so the test waits until the view exists.
		AppTestSupport.waitFor(() -> main.findViewById(MyFragmentMain.TUTORIAL_PANEL_ID));
		int[] texts = { R.string._2_0a_Tutorial_Menu, R.string._2_0b_Tutorial_Assistance,
				R.string._2_0c_Tutorial_Menu, R.string.Tutorial_poi };
		// Each of the four screens must show its text and is then advanced by clicking the Button
		// found by that id.
		for (int text : texts) {
			assertNotNull(AppTestSupport.findText(main.findViewById(MyFragmentMain.TUTORIAL_PANEL_ID), main.getString(text)));
			((Button) main.findViewById(43209)).performClick();
		}
		// After the fourth click the panel is removed.
		AppTestSupport.waitFor(() -> main.findViewById(MyFragmentMain.TUTORIAL_PANEL_ID) == null);

		// A second activity must not show the tutorial; a second of idling gives a delayed panel
		// time to appear before the check.
		MyActivityMain again = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		AppTestSupport.idleFor(1000);
		assertNull(again.findViewById(MyFragmentMain.TUTORIAL_PANEL_ID));
	}

	@Test
	public void updateUserStartsOnLastTutorialScreen() {
		MyApplication app = AppTestSupport.welcomed();
		// Only the raw tutorial-shown key is written, not through permanentSetTutorialShown; the
		// panel still opens, but on its last screen, where the button reads the got-it text.
		app.getSharedPreferences(MyApplication.PREFS_NAME, 0).edit()
				.putBoolean(MyApplication.MY_STORAGE_KEY_TUTORIAL_SHOWN, true).commit();
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		AppTestSupport.waitFor(() -> main.findViewById(MyFragmentMain.TUTORIAL_PANEL_ID));
		assertNotNull(AppTestSupport.findText(main.findViewById(MyFragmentMain.TUTORIAL_PANEL_ID), main.getString(R.string.Tutorial_poi)));
		assertEquals(main.getString(R.string.Tutorial_gotit), ((Button) main.findViewById(43209)).getText().toString());
	}

	@Test
	public void locationOrWifiOffOffersTheirSettings() {
		MyApplication app = AppTestSupport.welcomed();
		app.permanentSetTutorialShown(true);
		// Location is switched off before setup, so the activity finds it disabled when it starts.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(main.getString(R.string.location_warn_text)));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click before the started intent is read.
		AppTestSupport.idleFor(0);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
		// Location is turned back on in high-accuracy mode, so only the Wi-Fi warning remains for
		// the second activity.
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// With only Wi-Fi off, the message is exactly a newline followed by the Wi-Fi warning,
		// with no location text.
		assertEquals("\n" + main.getString(R.string.location_warn_wifi), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.idleFor(0);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}
}
