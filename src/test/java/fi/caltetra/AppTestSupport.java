package fi.caltetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.MyActivityRoute;
import fi.caltetra.activity.MyActivitySplash;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.childgps.MyApplication;
import standin.StandInServer;

/** Starts the stand-in server and runs the app's main looper until a condition holds. */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	/** The one stand-in server of the test run, with the app's server URLs pointed at it. */
	public static StandInServer server() {
		try {
			return StandInServer.shared();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper (and lets network threads answer) until the condition gives non-null. */
	public static <T> T waitFor(Callable<T> condition) {
		return waitFor(condition, 10000);
	}

	/** Runs the main looper until the condition gives non-null, for at most timeoutMs. */
	public static <T> T waitFor(Callable<T> condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				T value = condition.call();
				if (value != null && !Boolean.FALSE.equals(value)) {
					return value;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the app started, waited for. */
	public static Intent nextStarted() {
		return waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Forgets the diary's caches, which the app keeps in static fields for the life of its process, as a restart
	 * does. Robolectric keeps static fields from one test to the next while each test gets new files.
	 */
	public static void restartProcess() {
		try {
			for (String name : new String[] { "fi.caltetra.diary.db.DayDataCache", "fi.caltetra.arcgis.ArcGisReverseGeocodingCache" }) {
				java.lang.reflect.Field f = Class.forName(name).getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Builds and shows the activity an intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> ActivityController<A> launch(Intent intent) {
		try {
			Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the app as the launcher does and gives the screen Splash routed to. */
	public static Intent startApp() {
		Robolectric.buildActivity(MyActivitySplash.class).setup();
		return nextStarted();
	}

	/** Taps the row of the main screen's drawer that shows the text, and gives the screen it started. */
	public static Intent tapDrawerRow(Activity main, int textId) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			ArrayList<View> found = new ArrayList<View>();
			row.findViewsWithText(found, main.getString(textId), View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				drawer.performItemClick(row, i, i);
				return nextStarted();
			}
		}
		throw new AssertionError("no drawer row " + main.getString(textId));
	}

	/** The first view of the activity that shows the text, or null. */
	public static View viewWithText(Activity activity, CharSequence text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The first view of the type in the activity's window, or null. */
	public static <V extends View> V find(Activity activity, Class<V> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The app as the welcome screens leave it (Finland, Finnish, terms accepted) with location on at
	 * high accuracy. The map SDK keeps no navigation, route or position from an earlier test, as
	 * in a new process.
	 */
	public static MyApplication welcomed() {
		MyApplication app = MyApplication.getInstance();
		app.setCountry(MyApplication.MyCountry.FI);
		app.setLanguage(MyApplication.MyLanguage.fi);
		app.setTermsAccepted(true);
		Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
		SKNavigationManager.getInstance().stopNavigation();
		SKRouteManager.getInstance().clearCurrentRoute();
		SKPositionerManager.getInstance().reportNewGPSPosition(null);
		return app;
	}

	/** Runs the main looper on its clock for the given time (delayed posts, animations, gestures). */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Gives the location listeners of the activity a GPS fix, a second after the one before. */
	public static void moveTo(Activity activity, double lat, double lon) {
		idleFor(1000);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The map view of the activity. */
	public static SKMapSurfaceView map(Activity activity) {
		return ((SKMapViewHolder) activity.findViewById(R.id.map_surface_holder)).getMapSurfaceView();
	}

	/** The coordinate shown at the centre of the activity's map. */
	public static SKCoordinate mapCentre(Activity activity) {
		SKMapSurfaceView map = map(activity);
		return map.pointToCoordinate(new SKScreenPoint(map.getWidth() / 2f, map.getHeight() / 2f));
	}

	/** The first shown text view under root whose text is text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A place picked in the address search, as the search hands it on: name and coordinate. */
	public static ArcGisParcelableResult place(String name, double lat, double lon) {
		ArcGisParcelableResult place = new ArcGisParcelableResult();
		place.setName(name);
		place.setLatitude(lat);
		place.setLongitude(lon);
		return place;
	}

	/**
	 * Asks the main screen for a route to the place, as a picked address does, and shows the route
	 * screen it opens until its Start button is up. The main screen is paused meanwhile.
	 */
	public static ActivityController<MyActivityRoute> routeTo(ActivityController<MyActivityMain> main, ArcGisParcelableResult place) {
		MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_CALCULATE_ROUTE, place);
		Intent intent = waitFor(() -> shadowOf(main.get()).getNextStartedActivityForResult()).intent;
		main.pause();
		ActivityController<MyActivityRoute> route = Robolectric.buildActivity(MyActivityRoute.class, intent).setup();
		waitFor(() -> route.get().findViewById(MyActivityRoute.VIEW_ID_START_BUTTON).isShown());
		return route;
	}

	/**
	 * Taps Start on the route screen and returns to the main screen with its answer, as Android
	 * would; the main screen is navigating when this returns.
	 */
	public static void start(ActivityController<MyActivityMain> main, ActivityController<MyActivityRoute> route) {
		route.get().findViewById(MyActivityRoute.VIEW_ID_START_BUTTON).performClick();
		shadowOf(main.get()).receiveResult(route.getIntent(), shadowOf(route.get()).getResultCode(), shadowOf(route.get()).getResultIntent());
		route.pause().stop().destroy();
		main.resume();
		waitFor(() -> MyActivityMain.isNavigating());
	}

	/**
	 * Touches the view at x, y, holds still for holdMs, moves to toX, toY and lifts, then lets its
	 * gestures settle.
	 */
	public static void touch(View view, float x, float y, float toX, float toY, long holdMs) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idleFor(holdMs);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
		idleFor(1000);
	}
}
