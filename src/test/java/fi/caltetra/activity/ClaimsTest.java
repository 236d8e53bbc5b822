/*
 * Checks the claims screen opened from the main screen's assistance button. The tests cover the
 * street and city it shows for a position, the claim-report link, the five info pages, the call
 * button's permission flow, and the Swedish city name. claimsAt builds the main screen, gives it a
 * GPS fix at the position, taps the button and launches the intent that tap started. The address
 * texts appear only later, so they are waited for with waitFor while the main looper runs.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.fragment.MyFragmentMain;

@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/** The claims screen opened from the main screen's assistance button at the position given. */
	private static MyActivityClaims claimsAt(double lat, double lon) {
		// Set before the main screen is built, so it is in force when that screen is created.
		MyApplication.getInstance().permanentSetTutorialShown(true);
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		// The fix comes before the tap, so the claims screen is opened with this position.
		AppTestSupport.moveTo(main, lat, lon);
		main.findViewById(MyFragmentMain.ASSISTANT_BUTTON_ID).performClick();
		// nextStarted idles the looper until the button's intent is queued; launch then builds
		// that activity through its full setup.
		return (MyActivityClaims) AppTestSupport.launch(AppTestSupport.nextStarted()).get();
	}

	private static View shown(Activity activity, int text) {
		String s = activity.getString(text);
		// findText matches only shown TextViews whose whole text equals s; the assertion carries s
		// as its message, so a failure names the missing string.
		View v = AppTestSupport.findText(activity.getWindow().getDecorView(), s);
		assertNotNull(s, v);
		return v;
	}

	@Test
	public void addressAppearsAndClaimAndGuidanceOpen() {
		AppTestSupport.welcomed();
		MyActivityClaims claims = claimsAt(60.1678, 24.9505);
		View root = claims.getWindow().getDecorView();
		// waitFor keeps idling until a shown text reads exactly Pohjoisesplanadi. The city is then
		// checked once without waiting, so it must be shown by the time the street is.
		AppTestSupport.waitFor(() -> AppTestSupport.findText(root, "Pohjoisesplanadi"));
		assertNotNull(AppTestSupport.findText(root, "Helsinki"));

		shown(claims, R.string.Button_report_claim).performClick();
		// getNextStartedActivity takes the queued intent without waiting; the report link must go
		// out as a VIEW intent whose data is the link string.
		Intent browse = shadowOf(claims).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse(claims.getString(R.string.Button_report_claim_link)), browse.getData());

		// Each row holds the view to tap, then the title string the info page shows, then the body
		// string it shows.
		int[][] rows = {
			{ MyActivityClaims.VIEW_ID_TRIP_INTERRUPT, R.string.Claims_title_interrupted, R.string.Claims_interrupted },
			{ MyActivityClaims.VIEW_ID_RENTAL_CAR, R.string.Claims_title_rental, R.string.Claims_rental },
			{ MyActivityClaims.VIEW_ID_WINDOW_BROKEN, R.string.Claims_title_window_broken, R.string.Claims_window_broken },
			{ MyActivityClaims.VIEW_ID_COLLISION, R.string.Claims_title_collision, R.string.Claims_collision },
			{ MyActivityClaims.VIEW_ID_INSPECTION, R.string.Claims_title_inspection, R.string.Claims_inspection },
		};
		for (int[] row : rows) {
			claims.findViewById(row[0]).performClick();
			Activity info = AppTestSupport.launch(shadowOf(claims).getNextStartedActivity()).get();
			View page = info.getWindow().getDecorView();
			// The title is looked for upper-cased in the default locale, because findText compares
			// whole texts exactly.
			assertNotNull(AppTestSupport.findText(page, info.getString(row[1]).toUpperCase(Locale.getDefault())));
			assertNotNull(AppTestSupport.findText(page, info.getString(row[2])));
		}
	}

	@Test
	public void callAsksForThePermissionThenCalls() {
		AppTestSupport.welcomed();
		MyActivityClaims claims = claimsAt(60.1720, 24.9370);
		View call = shown(claims, R.string.Button_Call_IF);
		call.performClick();
		// Without the permission, the first tap only requests CALL_PHONE.
		assertEquals(Arrays.asList(Manifest.permission.CALL_PHONE),
				Arrays.asList(shadowOf(claims).getLastRequestedPermission().requestedPermissions));
		// the only activity started is the permission request
		assertNotEquals(Intent.ACTION_CALL, shadowOf(claims).getNextStartedActivity().getAction());
		assertNull(shadowOf(claims).getNextStartedActivity());

		// Once the permission is granted, a second tap on the same view places the call.
		shadowOf(claims.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		call.performClick();
		Intent dial = shadowOf(claims).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The number string has its spaces removed before it goes into the tel: URI; for example,
		// "12 34" would be tel:1234.
		assertEquals(Uri.parse("tel:" + claims.getString(R.string.Button_Call_If_PhoneNumber).replace(" ", "")), dial.getData());
	}

	@Test
	public void swedishGetsTheSwedishCityName() {
		// setLanguage runs after welcomed, which sets Finnish, so Swedish is in force when the
		// screen opens.
		AppTestSupport.welcomed().setLanguage(MyApplication.MyLanguage.sv);
		MyActivityClaims claims = claimsAt(60.4505, 22.2660);
		// The test passes once a shown text reads Åbo; otherwise waitFor fails after its 10 second
		// default.
		AppTestSupport.waitFor(() -> AppTestSupport.findText(claims.getWindow().getDecorView(), "Åbo"));
	}
}
