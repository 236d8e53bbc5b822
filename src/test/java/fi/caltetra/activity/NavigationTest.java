/*
 * Tests turn-by-turn navigation on the main screen. It checks that the upper and lower panels
 * update as positions arrive and that a map tap raises or folds the lower panel. It also covers
 * the panel's slide when a bar pushes the content down, and the arrival panel with its close
 * button. Each test starts from navigating(), which marks the tutorial shown, places the user on
 * Mannerheimintie and starts a route to the fixed destination. Expected distances come from
 * metres(), so they follow Android's distance formula rather than fixed figures.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.location.Location;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.skobbler.ngx.routing.SKRouteManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.fragment.MyFragmentMain;
import fi.caltetra.tools.MyFormatter;
import fi.caltetra.views.MyNaviPanelLow;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * The Aleksanterinkatu destination that navigating() routes to and that the arrival test moves
	 * onto.
	 */
	private static final double DEST_LAT = 60.1690;
	private static final double DEST_LON = 24.9490;

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/** The main screen navigating from Mannerheimintie to Aleksanterinkatu. */
	private static MyActivityMain navigating() {
		AppTestSupport.welcomed().permanentSetTutorialShown(true);
		ActivityController<MyActivityMain> main = Robolectric.buildActivity(MyActivityMain.class).setup();
		AppTestSupport.moveTo(main.get(), 60.1720, 24.9370);
		AppTestSupport.start(main, AppTestSupport.routeTo(main, AppTestSupport.place("Aleksanterinkatu, Helsinki", DEST_LAT, DEST_LON)));
		return main.get();
	}

	private static int metres(double lat1, double lon1, double lat2, double lon2) {
		float[] result = new float[1];
		// Straight-line distance from Location.distanceBetween, truncated to whole metres by the
		// int cast; for example, 123.9 becomes 123.
		Location.distanceBetween(lat1, lon1, lat2, lon2, result);
		return (int) result[0];
	}

	private static void assertShown(View panel, String text) {
		assertNotNull(text, AppTestSupport.findText(panel, text));
	}

	/** The button shows on screen below the upper panel, which lies over the map at the top. */
	private static void assertBelowUpperPanel(MyActivityMain main, View button) {
		View upper = main.findViewById(R.id.navigation_panel_parent);
		int[] panelAt = new int[2];
		int[] buttonAt = new int[2];
		upper.getLocationOnScreen(panelAt);
		button.getLocationOnScreen(buttonAt);
		assertTrue(button.isShown());
		// The button's top must be at or below the upper panel's bottom edge and above the
		// window's bottom, so it is neither under the panel nor off screen.
		assertTrue(buttonAt[1] >= panelAt[1] + upper.getHeight());
		assertTrue(buttonAt[1] < main.getWindow().getDecorView().getHeight());
	}

	@Test
	public void positionsUpdateThePanelsTapFoldsAndEndStops() {
		MyActivityMain main = navigating();
		AppTestSupport.moveTo(main, 60.1705, 24.9430);
		int left = metres(60.1705, 24.9430, DEST_LAT, DEST_LON);
		View high = main.findViewById(MyFragmentMain.NAVIPANEL_ID);
		View low = main.findViewById(MyFragmentMain.NAVIPANEL_LOW_ID);
		assertShown(high, MyFormatter.formatDistance(left));
		assertShown(low, MyFormatter.formatDistance(left));
		// The expected time is the distance divided by the routing library's AVERAGE_SPEED,
		// rounded to an int before formatting.
		assertShown(low, MyFormatter.formatTime((int) Math.round(left / SKRouteManager.AVERAGE_SPEED)));
		assertShown(low, "Aleksanterinkatu");
		assertShown(low, "Helsinki");

		AppTestSupport.moveTo(main, 60.1700, 24.9460);
		assertShown(high, MyFormatter.formatDistance(metres(60.1700, 24.9460, DEST_LAT, DEST_LON)));

		// a tap on the map raises the folded lower panel with End, the next folds it again
		int folded = ((FrameLayout.LayoutParams) low.getLayoutParams()).topMargin;
		View map = AppTestSupport.map(main);
		// Start and end at the same point with a zero last argument, so this is a tap, not a drag.
		AppTestSupport.touch(map, 100, 100, 100, 100, 0);
		assertTrue(((FrameLayout.LayoutParams) low.getLayoutParams()).topMargin < folded);
		View end = AppTestSupport.findText(low, main.getString(R.string.Button_stop_navigation));
		assertBelowUpperPanel(main, end);
		AppTestSupport.touch(map, 100, 100, 100, 100, 0);
		assertEquals(folded, ((FrameLayout.LayoutParams) low.getLayoutParams()).topMargin);

		end.performClick();
		// Navigation stops asynchronously, so the test waits for isNavigating to turn false.
		AppTestSupport.waitFor(() -> !MyActivityMain.isNavigating());
	}

	@Test
	public void belowABarTheLowerPanelRestsAndSlidesOnceByItsMarginChange() {
		MyActivityMain main = navigating();
		MyNaviPanelLow low = (MyNaviPanelLow) main.findViewById(MyFragmentMain.NAVIPANEL_LOW_ID);
		// Toggling up and back down, with a second of idling each time, samples both margins;
		// raised - folded is then the distance the slide should cover.
		int folded = ((FrameLayout.LayoutParams) low.getLayoutParams()).topMargin;
		low.toggle();
		AppTestSupport.idleFor(1000);
		int raised = ((FrameLayout.LayoutParams) low.getLayoutParams()).topMargin;
		low.toggle();
		AppTestSupport.idleFor(1000);

		// a bar above the screen's content moves the panel down on the screen, not in its parent
		main.findViewById(android.R.id.content).setPadding(0, 60, 0, 0);
		View decor = main.getWindow().getDecorView();
		// Measuring and laying out the decor view by hand applies the padding at once, without
		// waiting for a frame.
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		// The layout listener is called directly after the pass, and a panel at rest must get no
		// animation from it.
		low.onGlobalLayout();
		assertNull(low.getAnimation());

		low.toggle();
		Animation slide = low.getAnimation();
		// a layout pass while the slide runs leaves it alone
		low.onGlobalLayout();
		assertSame(slide, low.getAnimation());
		// The slide is run to its end by hand: it starts at time 0, and a sample taken at its
		// duration holds the final translation in its matrix.
		Transformation end = new Transformation();
		slide.initialize(low.getWidth(), low.getHeight(), decor.getWidth(), decor.getHeight());
		slide.setStartTime(0);
		slide.getTransformation(slide.getDuration(), end);
		float[] matrix = new float[9];
		end.getMatrix().getValues(matrix);
		// The final vertical shift equals the margin change alone and is not affected by the
		// 60-pixel bar; for example, folded 900 and raised 700 give -200.
		assertEquals(raised - folded, (int) matrix[Matrix.MTRANS_Y]);
	}

	@Test
	public void arrivalShowsTheTripAndClosingStopsAndCentres() {
		MyActivityMain main = navigating();
		AppTestSupport.moveTo(main, 60.1705, 24.9430);
		// The arrival panel is expected to show the distance from this midpoint to the
		// destination, not from the start on Mannerheimintie.
		AppTestSupport.moveTo(main, DEST_LAT, DEST_LON);
		View arrival = main.findViewById(MyFragmentMain.ARRIVAL_PANEL_ID);
		// The panel slides up from below the window, so the test waits until its top is inside it.
		AppTestSupport.waitFor(() -> arrival.getTop() < main.getWindow().getDecorView().getHeight());
		assertShown(arrival, "Mannerheimintie Helsinki");
		assertShown(arrival, "Aleksanterinkatu");
		assertShown(arrival, MyFormatter.formatDistance(metres(60.1705, 24.9430, DEST_LAT, DEST_LON)));
		assertShown(arrival, MyApplication.getInstance().getNavigationParams().getTimeString());

		// the map dragged away comes back to the position when the panel is closed
		View map = AppTestSupport.map(main);
		// Dragging from (100,100) to (200,250) moves the map off the destination, so the
		// recentring on close can be seen.
		AppTestSupport.touch(map, 100, 100, 200, 250, 0);
		assertNotEquals(DEST_LAT, AppTestSupport.mapCentre(main).getLatitude(), 1e-6);
		View close = AppTestSupport.findText(arrival, main.getString(R.string.Button_close));
		assertBelowUpperPanel(main, close);
		close.performClick();
		AppTestSupport.waitFor(() -> !MyActivityMain.isNavigating());
		assertEquals(DEST_LAT, AppTestSupport.mapCentre(main).getLatitude(), 1e-6);
		assertEquals(DEST_LON, AppTestSupport.mapCentre(main).getLongitude(), 1e-6);
	}
}
