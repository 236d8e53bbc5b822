/*
 * Robolectric tests of the diary rules. Fixes become trips in MyRouteTracker. Trips recorded
 * through Trips come back through DayDataCache. The month, week and day graphs then group them
 * into weeks and averages. Each test first calls AppTestSupport.restartProcess. Expected distances
 * use Location.distanceBetween, truncated to whole metres leg by leg, as Trips sums them.
 */
package fi.caltetra.diary;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.caltetra.AppTestSupport;
import fi.caltetra.diary.db.DayDataCache;
import fi.caltetra.diary.domain.Day;
import fi.caltetra.diary.domain.Month;
import fi.caltetra.diary.domain.MonthData;
import fi.caltetra.diary.graph.MyDayViewGraph;
import fi.caltetra.diary.graph.MyMonthViewGraph;
import fi.caltetra.diary.graph.MyPeriodViewGraph;
import fi.caltetra.diary.graph.MyWeekViewGraph;
import fi.caltetra.poi.MyCoordinate;

/** The rules the diary's views rest on: how fixes become trips, and how days make weeks, months and averages. */
@RunWith(RobolectricTestRunner.class)
public class DiaryRulesTest {

	/**
	 * One minute in milliseconds. Each time here is a day's start plus whole minutes.
	 */
	private static final long MINUTE = 60000;
	/**
	 * Every fix shares this longitude, so each leg runs due north and its length depends only on
	 * the latitudes.
	 */
	private static final double LON = 24.9380;

	@Before
	public void newProcess() {
		AppTestSupport.restartProcess();
	}

	@Test
	public void gapsOverFiveMinutesSplitTripsAndLonePointsAreNone() {
		// Day 73 of the leap year 2024, and t is 8 o'clock on it.
		Day day = new Day(73, 2024);
		long t = day.getDayStartMillis() + 8 * 60 * MINUTE;
		List<MyCoordinate> points = new ArrayList<>();
		points.add(point(t, 60.1640));
		points.add(point(t + MINUTE, 60.1650));
		points.add(point(t + 6 * MINUTE, 60.1660)); // exactly five minutes later: the same trip
		points.add(point(t + 11 * MINUTE + 1000, 60.1670)); // five minutes and a second: a new trip
		points.add(point(t + 12 * MINUTE, 60.1680));
		points.add(point(t + 30 * MINUTE, 60.1690)); // alone
		MyRouteTracker tracker = new MyRouteTracker(null, false);
		tracker.setCoordinates(points);

		List<MySectionOfDay> trips = tracker.exportTimeLine(day);
		// The lone fix at t + 30 min makes no trip. That leaves two trips: the first three fixes
		// and the next two.
		assertEquals(2, trips.size());
		assertEquals(t, trips.get(0).getStarttime().getTime());
		assertEquals(t + 6 * MINUTE, trips.get(0).getEndtime().getTime());
		// Each leg is truncated on its own, so the expectation sums per-leg metres rather than
		// measuring one span.
		assertEquals(metres(60.1640, 60.1650) + metres(60.1650, 60.1660), trips.get(0).getTraveldistance());
		assertEquals(t + 11 * MINUTE + 1000, trips.get(1).getStarttime().getTime());
		assertEquals(t + 12 * MINUTE, trips.get(1).getEndtime().getTime());
		assertEquals(metres(60.1670, 60.1680), trips.get(1).getTraveldistance());
	}

	@Test
	public void tripsOfAMinuteOrLessOrUnder100MetresAreLeftOut() {
		Day day = new Day(73, 2024);
		long t = day.getDayStartMillis() + 8 * 60 * MINUTE;
		// Only this trip is both longer than a minute and at least 100 m. The second lasts exactly
		// 60 s, and the third lasts 120 s but covers 89 m, so one trip comes back.
		long kept = Trips.record(t, 61, 60.1640, LON, 60.1652, LON); // 61 s, 133 m
		Trips.record(t + 10 * MINUTE, 60, 60.1700, LON, 60.1720, LON); // 60 s
		Trips.record(t + 20 * MINUTE, 120, 60.1740, LON, 60.1744, LON, 60.1748, LON); // 89 m

		// The trips are read back through DayDataCache, from what the recording trackers stored.
		List<MySectionOfDay> trips = DayDataCache.getInstance().getDaySections(day);
		assertEquals(1, trips.size());
		assertEquals(t, trips.get(0).getStarttime().getTime());
		assertEquals(kept, trips.get(0).getTraveldistance());
	}

	@Test
	public void aMonthIsShownInWholeMondayFirstWeeks() {
		Day mar5 = new Day(65, 2024); // Tuesday 5 March 2024
		long february = trip(new Day(58, 2024), 2); // Tuesday 27 February
		long march = trip(mar5, 3);
		MyMonthViewGraph graph = new MyMonthViewGraph(0, mar5);
		Month month = new Month(0, mar5);
		MonthData data = new MonthData(month, graph.getMonthData(month));

		List<MySectionOfMonth2> weeks = data.getSections2();
		// Monday 26 February to Sunday 31 March is 35 days, which is 5 weeks.
		assertEquals(5, weeks.size());
		assertEquals(new Day(57, 2024), weeks.get(0).getDay()); // Monday 26 February
		assertEquals(new Day(85, 2024), weeks.get(4).getDay()); // Monday 25 March, the week of Sunday 31 March
		assertEquals(february, (long) weeks.get(0).getTravelDistance());
		// The week of Monday 4 March holds the Tuesday 5 March trip.
		assertEquals(march, (long) weeks.get(1).getTravelDistance());
		assertEquals(march, (long) data.getTravelDistance()); // the month's total has only its own days

		Month feb2021 = new Month(0, new Day(40, 2021)); // Monday 1 to Sunday 28 February
		// A month that starts on a Monday and ends on a Sunday needs no padding, so its 28 days
		// give 4 weeks.
		assertEquals(4, new MonthData(feb2021, graph.getMonthData(feb2021)).getSections2().size());
	}

	@Test
	public void averagesAreOverThePeriodsWithTravel() {
		Day today = new Day(73, 2024); // Wednesday 13 March 2024
		long travel = trip(new Day(71, 2024), 2) // Monday 11 March
				+ trip(new Day(72, 2024), 3) // Tuesday 12 March
				+ trip(new Day(64, 2024), 4) // Monday 4 March
				+ trip(new Day(50, 2024), 5); // Monday 19 February, with an empty week after it
		// Four days have travel. The weeks of 11 March (two days), 4 March and 19 February make
		// three weeks, and the empty week of 26 February does not count. March and February make
		// two months. The expectations use integer division.
		assertEquals(travel / 4, average(new MyDayViewGraph(-30, today)));
		assertEquals(travel / 3, average(new MyWeekViewGraph(-6, today)));
		assertEquals(travel / 2, average(new MyMonthViewGraph(-2, today)));
	}

	private static MyCoordinate point(long time, double lat) {
		MyCoordinate c = new MyCoordinate();
		c.setLat(lat);
		c.setLon(LON);
		c.setTime(time);
		return c;
	}

	/**
	 * The float distance is truncated to whole metres, the same way Trips handles each leg.
	 */
	private static long metres(double lat1, double lat2) {
		float[] d = new float[1];
		Location.distanceBetween(lat1, LON, lat2, LON, d);
		return (long) d[0];
	}

	/** A trip northwards at 8 o'clock, a fix a minute, legs of about 220 m. */
	private static long trip(Day day, int legs) {
		// There are legs + 1 fixes, each 0.002 degrees of latitude further north than the one
		// before, which is about 222 m.
		double[] latlons = new double[(legs + 1) * 2];
		for (int i = 0; i <= legs; i++) {
			latlons[2 * i] = 60.1640 + 0.002 * i;
			latlons[2 * i + 1] = LON;
		}
		return Trips.record(day.getDayStartMillis() + 8 * 60 * MINUTE, 60, latlons);
	}

	private static long average(MyPeriodViewGraph graph) {
		// The graph is loaded from the app's data before the average is computed from it.
		graph.loadData(RuntimeEnvironment.getApplication());
		return graph.calculateAverageTravel();
	}
}
