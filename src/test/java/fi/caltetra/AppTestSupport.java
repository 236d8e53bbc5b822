package fi.caltetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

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
		long end = System.currentTimeMillis() + 10000;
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
}
