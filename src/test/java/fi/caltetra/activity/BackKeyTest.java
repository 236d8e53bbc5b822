/*
 * Checks what each back-key press undoes, on the route screen and on the main screen. Both tests
 * start from mainAtMannerheimintie, which gives a freshly welcomed main screen one GPS fix. The
 * second test stacks navigation, a raised search panel and an open drawer, and then presses back
 * four times. Each press should remove one layer in that order, and the last should ask to exit.
 * back sends a full key press and then settles the window, so each check sees where the views
 * ended up.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.skobbler.ngx.routing.SKRouteManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.fragment.MyFragmentMain;
import fi.caltetra.views.MyScrollingSearchView;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/** Lets the views move to where they are going: the drawer slides only as frames are drawn. */
	private static void settle(Activity activity) {
		AppTestSupport.idleFor(1000);
		View window = activity.getWindow().getDecorView();
		// The drawing goes onto an offscreen bitmap the size of the window, which gives the drawer
		// the frame it needs. idleFor(0) then runs whatever that draw made due, without moving the
		// clock.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		AppTestSupport.idleFor(0);
	}

	private static void back(Activity activity) {
		// Activity's default handling acts on the up of a tracked down, so both events are needed
		// for one press to count.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle(activity);
	}

	private static ActivityController<MyActivityMain> mainAtMannerheimintie() {
		// welcomed also stops navigation and clears the map SDK's route and position, so a route
		// from the other test cannot carry over.
		AppTestSupport.welcomed().permanentSetTutorialShown(true);
		ActivityController<MyActivityMain> main = Robolectric.buildActivity(MyActivityMain.class).setup();
		// The fix comes before any route is asked for, so the main screen has a position when
		// routeTo posts its request.
		AppTestSupport.moveTo(main.get(), 60.1720, 24.9370);
		return main;
	}

	@Test
	public void backOnRouteScreenCancelsTheRoute() {
		ActivityController<MyActivityMain> main = mainAtMannerheimintie();
		ActivityController<MyActivityRoute> route = AppTestSupport.routeTo(main, AppTestSupport.place("Bulevardi, Helsinki", 60.1640, 24.9380));
		back(route.get());
		assertTrue(route.get().isFinishing());
		// A finishing route screen reaches the main screen only through the result it set, so that
		// result is handed over by hand before main resumes.
		shadowOf(main.get()).receiveResult(route.getIntent(), shadowOf(route.get()).getResultCode(), shadowOf(route.get()).getResultIntent());
		main.resume();
		AppTestSupport.idleFor(1000);
		assertFalse(MyActivityMain.isNavigating());
		// After the cancel result is processed, no destination is left in the SDK's route manager.
		assertNull(SKRouteManager.getInstance().getCurrentRouteDestination());
	}

	@Test
	public void backStopsNavigationThenLowersSearchThenClosesDrawerThenAsksToExit() {
		ActivityController<MyActivityMain> controller = mainAtMannerheimintie();
		MyActivityMain main = controller.get();
		// start returns only once isNavigating is true, so the first back below acts on a
		// navigating screen.
		AppTestSupport.start(controller, AppTestSupport.routeTo(controller, AppTestSupport.place("Bulevardi, Helsinki", 60.1640, 24.9380)));
		back(main);
		assertFalse(MyActivityMain.isNavigating());

		MyScrollingSearchView search = (MyScrollingSearchView) main.findViewById(MyFragmentMain.SEARCH_PANEL_ID);
		// Tapping the search field raises the panel; the second of idling lets its motion finish
		// before the state is read.
		main.findViewById(MyScrollingSearchView.VIEW_EDIT_TEXT).performClick();
		AppTestSupport.idleFor(1000);
		assertEquals(MyScrollingSearchView.STATE.UP, search.getState());
		back(main);
		assertEquals(MyScrollingSearchView.STATE.DOWN, search.getState());

		main.findViewById(MyFragmentMain.MENU_BUTTON_ID).performClick();
		settle(main);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		// The latest dialog is noted so that the check after closing the drawer proves that press
		// showed no new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		back(main);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// Navigation is off, the panel is down and the drawer is shut, so this press falls through
		// to the exit confirmation.
		back(main);
		assertEquals(main.getString(R.string.Message_confirm_exit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
