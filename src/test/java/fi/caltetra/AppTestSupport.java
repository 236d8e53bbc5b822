package fi.caltetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import fi.caltetra.activity.MyActivitySplash;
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
}
