/*
 * Tests the route screen opened from the main screen. It must calculate first in the stored route
 * mode, then in a mode tapped on the selector bar, and its start button begins navigation. Without
 * a position, the screen reports failure and closes. The mode actually used is read back from the
 * route bar's log through lastRouteMode.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.skobbler.ngx.routing.SKRouteSettings;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.views.MyRouteSelectorBar;

@RunWith(RobolectricTestRunner.class)
public class RouteTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/** The mode of the route last calculated, as the route bar logs it. */
	private static String lastRouteMode() {
		String mode = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyRouteSelectorBar.class.getName())) {
			// Every log line is scanned and the last one holding mode= wins; the mode is the text
			// after those five characters up to the next comma, so "mode=CAR_FASTEST, ..." gives
			// CAR_FASTEST.
			int at = item.msg.indexOf("mode=");
			if (at >= 0) {
				mode = item.msg.substring(at + 5, item.msg.indexOf(',', at));
			}
		}
		// Null if nothing logged a mode.
		return mode;
	}

	@Test
	public void routeScreenCalculatesStoredModeThenTappedModeAndStartNavigates() {
		// The stored mode is set before the activity is built, so the first calculation uses it.
		AppTestSupport.welcomed().permanentSetCurrentRoutePref(SKRouteSettings.SKRouteMode.CAR_SHORTEST);
		ActivityController<MyActivityMain> main = Robolectric.buildActivity(MyActivityMain.class).setup();
		AppTestSupport.moveTo(main.get(), 60.1720, 24.9370);
		ActivityController<MyActivityRoute> route = AppTestSupport.routeTo(main, AppTestSupport.place("Aleksanterinkatu, Helsinki", 60.1690, 24.9490));
		// The destination name shows upper-cased on the route screen.
		assertNotNull(AppTestSupport.findText(route.get().getWindow().getDecorView(), "ALEKSANTERINKATU, HELSINKI"));
		assertEquals("CAR_SHORTEST", lastRouteMode());

		route.get().findViewById(MyRouteSelectorBar.BUTTON_FASTEST).performClick();
		// Recalculation is asynchronous, and the start button showing marks it as done.
		AppTestSupport.waitFor(() -> route.get().findViewById(MyActivityRoute.VIEW_ID_START_BUTTON).isShown());
		assertEquals("CAR_FASTEST", lastRouteMode());
		Button start = (Button) route.get().findViewById(MyActivityRoute.VIEW_ID_START_BUTTON);
		// The start button's text takes the app's background colour.
		assertEquals(route.get().getColor(R.color.if_bg_color), start.getCurrentTextColor());

		AppTestSupport.start(main, route);
	}

	@Test
	public void withoutPositionRouteScreenSaysSoAndCloses() {
		AppTestSupport.welcomed();
		ActivityController<MyActivityMain> main = Robolectric.buildActivity(MyActivityMain.class).setup();
		// No moveTo was made, so the main screen has no position when the calculate event is
		// posted.
		fi.caltetra.childgps.MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_CALCULATE_ROUTE,
				AppTestSupport.place("Aleksanterinkatu, Helsinki", 60.1690, 24.9490));
		// The main screen starts the route screen for a result, and that intent is used to build
		// the route screen under test.
		Intent intent = AppTestSupport.waitFor(() -> shadowOf(main.get()).getNextStartedActivityForResult()).intent;
		MyActivityRoute route = Robolectric.buildActivity(MyActivityRoute.class, intent).setup().get();
		AppTestSupport.waitFor(() -> route.isFinishing());
		assertEquals(route.getString(R.string.Message_failed_calculate), ShadowToast.getTextOfLatestToast());
	}
}
