/*
 * Tests the trip diary end to end. The first part is which GPS fixes the main screen keeps. The
 * rest is what the diary screen, opened from the drawer, shows for trips written with
 * Trips.record: the selected day's distance and timeline, the week and month totals and graph
 * height, days restored after a restart, and the progress dialog on an early close. restartProcess
 * clears the static caches before each test. Most checks read what views draw rather than their
 * fields, by drawing them onto a Canvas subclass that records drawText and drawCircle calls.
 * loaded is the condition every opening and tab tap waits on, so the timeline is in place before
 * it is read.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.diary.Trips;
import fi.caltetra.diary.db.DbTool;
import fi.caltetra.diary.domain.Day;
import fi.caltetra.diary.graph.MyDayView;
import fi.caltetra.diary.graph.MyMonthView;
import fi.caltetra.diary.graph.MyPeriodView;
import fi.caltetra.diary.graph.MyWeekView;
import fi.caltetra.diary.gui.MyDiaryGuiBase;
import fi.caltetra.poi.MyCoordinate;
import fi.caltetra.tools.MyFormatter;
import fi.caltetra.views.MyDiarySelectorBar;

/** The trip diary from the main screen: recording, and the day, week and month views over what was recorded. */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	/** Bulevardi to Mannerheimintie, and Hämeentie to Kaisaniemenkatu, one fix a minute. */
	private static final double[] TRIP1 = { 60.1640, 24.9380, 60.1660, 24.9380, 60.1680, 24.9380, 60.1700, 24.9380, 60.1720, 24.9380 };
	/**
	 * TRIP2 has six fixes, so it spans five minutes; TRIP1 has five fixes and spans four.
	 */
	private static final double[] TRIP2 = { 60.1865, 24.9600, 60.1834, 24.9570, 60.1803, 24.9540, 60.1772, 24.9510, 60.1741, 24.9480,
			60.1710, 24.9450 };

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	@Before
	public void newProcess() {
		// Runs before any screen of the test is built, so no diary cache from an earlier test is
		// found.
		AppTestSupport.restartProcess();
	}

	@Test
	public void mainScreenStoresAccurateFixesThatMoved() {
		MyActivityMain main = startMain().get();
		long before = new Date().getTime();
		// Each call first advances the Robolectric clock by two seconds, so every fix is newer
		// than the one before.
		fix(main, 60.1720, 24.9370, 5f);
		fix(main, 60.1721, 24.9370, 5f); // 11 m from the last kept one
		fix(main, 60.1730, 24.9370, 15f); // not under 15 m
		fix(main, 60.1730, 24.9370, null); // accuracy unknown
		fix(main, 60.1730, 24.9370, 14f);
		long after = new Date().getTime();

		// Two of the five fixes are kept: the first, and the 14 m one at 60.1730, about 111 m
		// north of it (0.001 degrees of latitude). So the distance rule lies somewhere between 11
		// m and 111 m.
		List<MyCoordinate> stored = DbTool.createCoordinateDatabase(main).getCoordinates(Day.createToday());
		assertEquals(2, stored.size());
		assertEquals(60.1720, stored.get(0).getLat(), 1e-9);
		assertEquals(60.1730, stored.get(1).getLat(), 1e-9);
		for (MyCoordinate c : stored) {
			// Each fix is stamped with new Date() when it is made, so every stored time must fall
			// between before and after.
			assertTrue(c.getTime().getTime() >= before && c.getTime().getTime() <= after);
		}
	}

	@Test
	public void drawerOpensTodaysTripsWithTheirAddresses() {
		Day today = Day.createToday();
		// trip returns the distance Trips.record gives, and the views are compared against that
		// number.
		long d1 = trip(today, 8, TRIP1);
		long d2 = trip(today, 9, TRIP2);
		trip(today, 10, 60.1700, 24.9515, 60.1703, 24.9515, 60.1706, 24.9515); // under 100 m

		View root = openDiary(startMain().get());
		// The diary opens in day mode with today's column selected.
		assertEquals(MyDiarySelectorBar.MODE.DAY, find(root, MyDiarySelectorBar.class).get(0).getMode());
		MyDayView selected = (MyDayView) selected(root);
		assertEquals(today, selected.getDayData().getDay());
		// The third trip is about 67 m (0.0006 degrees of latitude) and adds nothing, so the
		// selected day's distance is just d1 + d2.
		assertEquals(d1 + d2, selected.getDistance(), 0);
		assertTrue(texts(root).contains(MyFormatter.formatDistance((int) (d1 + d2))));
		// Of the empty days before today, only the one next to it starts the curve, at zero.
		List<MyDayView> columns = find(root, MyDayView.class);
		int at = columns.indexOf(selected);
		// at - 2 and at - 1 are the two columns left of today's; this relies on find returning the
		// columns in layout order.
		assertEquals(0, circles(columns.get(at - 2)).size());
		assertEquals(2, circles(columns.get(at - 1)).size());

		// Latest trip first: end, travel time and distance, start.
		List<MyDiaryGuiBase> timeline = find(root, MyDiaryGuiBase.class);
		// Each view adds the list of strings it draws, so the order of the lists follows the order
		// of the views.
		List<List<String>> drawn = new ArrayList<>();
		for (MyDiaryGuiBase v : timeline) {
			drawn.add(drawn(v));
		}
		// 8:04 is TRIP1's fifth fix, four minutes after 8:00, and 9:05 is TRIP2's sixth fix. Until
		// an address is known, a point is drawn as its latitude and longitude to four decimals.
		assertEquals(Arrays.asList(
				Arrays.asList("9:05", "60.1710 24.9450"), Arrays.asList("5 min", MyFormatter.formatDistance((int) d2)),
				Arrays.asList("9:00", "60.1865 24.9600"),
				Arrays.asList("8:04", "60.1720 24.9380"), Arrays.asList("4 min", MyFormatter.formatDistance((int) d1)),
				Arrays.asList("8:00", "60.1640 24.9380")), drawn);

		// The addresses come from reverse geocoding, and the views are redrawn when they arrive.
		for (View v : timeline) {
			// The flags are cleared so that redrawnUntil only reacts to invalidations that happen
			// after this point.
			shadowOf(v).clearWasInvalidated();
		}
		assertEquals(Arrays.asList("9:05", "Kaisaniemenkatu Helsinki"), redrawnUntil(timeline.get(0), "Kaisaniemenkatu Helsinki"));
		// timeline.get(5) is the last view, the start of the earliest trip; its coordinates are
		// replaced once its address arrives.
		assertEquals(Arrays.asList("8:00", "Bulevardi Helsinki"), redrawnUntil(timeline.get(5), "Bulevardi Helsinki"));
	}

	@Test
	public void weekAndMonthTabsShowPeriodTotals() {
		Day today = Day.createToday();
		// 35 days back always falls in another week and another month than today, so each tab's
		// selected period holds only the trip from today.
		long now = trip(today, 8, TRIP1);
		long earlier = trip(today.createDayByOffset(-35), 8, TRIP2);
		// The leading space keeps endsWith from accepting a longer number; for example, 12 km
		// would otherwise match when 2 km is expected.
		String average = " " + MyFormatter.formatDistance((int) ((now + earlier) / 2));

		View root = openDiary(startMain().get());
		// The period with most travel reaches the top of the graph.
		float top = MyScreenTools.getDpConversionToPixels(root.getContext(), MyPeriodView.MARG_Y + MyPeriodView.BRUSH_SIZE);
		tap(root, "WEEK");
		assertEquals(MyDiarySelectorBar.MODE.WEEK, find(root, MyDiarySelectorBar.class).get(0).getMode());
		MyWeekView week = (MyWeekView) selected(root);
		// The week view is keyed by the Monday of today's week.
		assertEquals(today.getMonday(), week.getWeekData().getWeek().getStartDay());
		assertEquals(now, week.getDistance(), 0);
		// The week timeline draws only today's date label and the distance; timelineTexts drops
		// the empty strings.
		assertEquals(Arrays.asList(today.getDateLabel(), MyFormatter.formatDistance((int) now)), timelineTexts(root));
		assertTrue(texts(root).stream().anyMatch(t -> t.endsWith(average)));
		assertEquals(top, highest(root), 1);

		tap(root, "MONTH");
		MyMonthView month = (MyMonthView) selected(root);
		assertEquals(today.getFirstDayOfMonth(0), month.getMonthData().getMonth().getStartDay());
		assertEquals(now, month.getDistance(), 0);
		Day monday = today.getMonday();
		// A month row draws the week's label, its Monday to Sunday range, and the distance.
		assertEquals(Arrays.asList(monday.getWeekLabel(), monday.getDateLabel() + " - " + monday.createDayByOffset(6).getDateLabel(),
				MyFormatter.formatDistance((int) now)), timelineTexts(root));
		assertTrue(texts(root).stream().anyMatch(t -> t.endsWith(average)));
		assertEquals(top, highest(root), 1);
	}

	@Test
	public void earlierDaysComeBackAfterRestart() {
		Day today = Day.createToday();
		// cached is written before the first opening and stored only after the database is
		// deleted, so each day exists in just one place.
		Day cached = today.createDayByOffset(-2);
		Day stored = today.createDayByOffset(-1);
		long d1 = trip(cached, 8, TRIP1);
		ActivityController<MyActivityMain> main = startMain();
		ActivityController<MyActivityDiary> diary = openDiaryController(main.get());
		// Both screens are closed fully before the restart, as they would be at the end of a
		// process.
		diary.pause().stop().destroy();
		main.pause().stop().destroy();

		// A new process, with the earlier day only in the cache file and the next one only in the database.
		AppTestSupport.restartProcess();
		// Deleting the database removes cached's trip from it, so only the cache file can still
		// bring it back.
		RuntimeEnvironment.getApplication().deleteDatabase(DbTool.DATABASE_NAME);
		long d2 = trip(stored, 8, TRIP2);
		View root = openDiary(startMain().get());
		// column finds a day's column by its date and fails if the strip has none.
		assertEquals(d1, column(root, cached).getDistance(), 0);
		assertEquals(d2, column(root, stored).getDistance(), 0);
	}

	@Test
	public void closingWhileLoadingClosesTheProgressDialog() {
		// The screen is built only as far as resume, with no looper idling, so loading is still
		// under way when the dialog is checked.
		ActivityController<MyActivityDiary> diary = Robolectric.buildActivity(MyActivityDiary.class).create().start().resume();
		assertTrue(diary.get().progress.isShowing());
		diary.pause().stop().destroy();
		// Destroying the screen during loading must dismiss the dialog. The load then runs on to
		// its end, and loaded must still become true on the destroyed screen.
		assertFalse(diary.get().progress.isShowing());
		AppTestSupport.waitFor(() -> loaded(diary.get()));
	}

	/**
	 * Unlike welcomed, this sets English, which the asserted strings such as "5 min", WEEK and
	 * MONTH rely on.
	 */
	private static ActivityController<MyActivityMain> startMain() {
		MyApplication app = MyApplication.getInstance();
		app.setCountry(MyApplication.MyCountry.FI);
		app.setLanguage(MyApplication.MyLanguage.en);
		app.setTermsAccepted(true);
		return Robolectric.buildActivity(MyActivityMain.class).setup();
	}

	/** One GPS fix into the running main screen, two seconds after the last. */
	private static void fix(MyActivityMain main, double lat, double lon, Float accuracy) {
		SystemClock.sleep(2000);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		if (accuracy != null) {
			l.setAccuracy(accuracy);
		}
		l.setTime(new Date().getTime());
		// The elapsed time comes from the clock the sleep moved forward, so each fix counts as
		// newer than the last.
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// A condition that is always true makes waitFor idle the main looper once, so the fix is
		// handled before this returns.
		AppTestSupport.waitFor(() -> true);
	}

	/** A trip recorded one fix a minute from the hour given. */
	private static long trip(Day day, int hour, double... latlons) {
		// Only the hour and the milliseconds are set; every other field is the one createCalendar
		// gives.
		Calendar start = day.createCalendar();
		start.set(Calendar.HOUR_OF_DAY, hour);
		start.set(Calendar.MILLISECOND, 0);
		return Trips.record(start.getTimeInMillis(), 60, latlons);
	}

	private static View openDiary(MyActivityMain main) {
		return openDiaryController(main).get().findViewById(android.R.id.content);
	}

	/** Taps the drawer's diary row and starts the screen it asks for, loaded. */
	private static ActivityController<MyActivityDiary> openDiaryController(MyActivityMain main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		String title = main.getString(R.string.Menu_diary);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			// Every row is checked and the loop does not stop at a match, unlike tapDrawerRow;
			// nextStarted below then waits for the intent.
			if (texts(row).contains(title)) {
				drawer.performItemClick(row, i, i);
			}
		}
		Intent next = AppTestSupport.nextStarted();
		assertEquals(MyActivityDiary.class.getName(), next.getComponent().getClassName());
		ActivityController<MyActivityDiary> diary = AppTestSupport.launch(next);
		AppTestSupport.waitFor(() -> loaded(diary.get()));
		return diary;
	}

	private static void tap(View root, String tab) {
		for (TextView tv : find(root, TextView.class)) {
			if (tv.getText().toString().equals(tab)) {
				MyActivityDiary diary = (MyActivityDiary) tv.getContext();
				tv.performClick();
				AppTestSupport.waitFor(() -> loaded(diary));
			}
		}
	}

	/**
	 * Loading is over and the selected period's timeline and kilometres, which a second thread hands back after
	 * that, have arrived: a period with a distance lays out at least one timeline view.
	 */
	private static boolean loaded(MyActivityDiary diary) {
		View root = diary.findViewById(android.R.id.content);
		// While loading is true, the selected view is not read at all.
		if (diary.loading) {
			return false;
		}
		Float distance = selected(root).getDistance();
		// A null or zero distance counts as loaded without any timeline view, since such a period
		// lays none out.
		return distance == null || distance == 0 || !find(root, MyDiaryGuiBase.class).isEmpty();
	}

	private static MyPeriodView selected(View root) {
		List<MyPeriodView> ret = new ArrayList<>();
		for (MyPeriodView v : find(root, MyPeriodView.class)) {
			if (v.isMyselected()) {
				ret.add(v);
			}
		}
		// Exactly one period view must be selected; if none or two are, the test fails here.
		assertEquals(1, ret.size());
		return ret.get(0);
	}

	private static MyDayView column(View root, Day day) {
		for (MyDayView v : find(root, MyDayView.class)) {
			if (v.getDayData().getDay().equals(day)) {
				return v;
			}
		}
		throw new AssertionError("no column for " + day);
	}

	/** Everything the selected period's timeline draws, top to bottom. */
	private static List<String> timelineTexts(View root) {
		List<String> ret = new ArrayList<>();
		for (MyDiaryGuiBase v : find(root, MyDiaryGuiBase.class)) {
			for (String s : drawn(v)) {
				if (s.length() != 0) {
					ret.add(s);
				}
			}
		}
		return ret;
	}

	private static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> ret = new ArrayList<>();
		// Unlike AppTestSupport.find, this collects every match depth first, each parent before
		// its children.
		if (type.isInstance(v)) {
			ret.add(type.cast(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ret.addAll(find(g.getChildAt(i), type));
			}
		}
		return ret;
	}

	private static List<String> texts(View v) {
		List<String> ret = new ArrayList<>();
		for (TextView tv : find(v, TextView.class)) {
			ret.add(tv.getText().toString());
		}
		return ret;
	}

	/** Redraws a view each time it is invalidated, as Android would, until it draws the text. */
	private static List<String> redrawnUntil(View v, String text) {
		return AppTestSupport.waitFor(() -> {
			// Only an invalidated view is redrawn. Each redraw clears the flag, so the next check
			// waits for a fresh invalidate.
			if (!shadowOf(v).wasInvalidated()) {
				return null;
			}
			shadowOf(v).clearWasInvalidated();
			List<String> texts = drawn(v);
			return texts.contains(text) ? texts : null;
		});
	}

	/** The highest point at which the strip's columns draw a circle. */
	private static float highest(View root) {
		// A smaller y is higher on screen, so the minimum is the top. With no circles at all, the
		// result stays Float.MAX_VALUE.
		float ret = Float.MAX_VALUE;
		for (MyPeriodView v : find(root, MyPeriodView.class)) {
			for (float y : circles(v)) {
				ret = Math.min(ret, y);
			}
		}
		return ret;
	}

	/** The heights of the circles a view draws. */
	private static List<Float> circles(View v) {
		List<Float> ret = new ArrayList<>();
		// Both sides are at least 1 because createBitmap rejects a zero width or height, which a
		// view that was never laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		// The override records each circle's y and draws nothing; other draw calls go to the real
		// canvas as usual.
		v.draw(new Canvas(bitmap) {
			@Override
			public void drawCircle(float x, float y, float radius, Paint p) {
				ret.add(y);
			}
		});
		return ret;
	}

	/** The texts a view draws. */
	private static List<String> drawn(View v) {
		List<String> ret = new ArrayList<>();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap) {
			@Override
			public void drawText(String text, float x, float y, Paint p) {
				ret.add(text);
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint p) {
				// The CharSequence overload keeps only the start to end range the view asked to
				// draw.
				ret.add(text.subSequence(start, end).toString());
			}
		});
		return ret;
	}
}
