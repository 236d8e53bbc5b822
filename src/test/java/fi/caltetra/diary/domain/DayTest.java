package fi.caltetra.diary.domain;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The week and month boundaries that the diary's day, week and month views rest on. */
@RunWith(RobolectricTestRunner.class)
public class DayTest {

	@Test
	public void weeksStartOnMondayAcrossTheYearBoundary() {
		Day sunday = new Day(1, 2023); // Sunday 1 January 2023
		assertEquals(new Day(360, 2022), sunday.getMonday()); // Monday 26 December 2022
		assertEquals(sunday, sunday.getSunday());
		assertEquals(new Day(1, 2024), new Day(3, 2024).getMonday());
	}

	@Test
	public void monthBoundariesFollowTheCalendar() {
		Day jan31 = new Day(31, 2024);
		assertEquals(new Day(32, 2024), jan31.getFirstDayOfMonth(1)); // 1 February, not clamped
		assertEquals(new Day(60, 2024), new Day(40, 2024).getLastDayOfMonth()); // 29 February, leap year
		assertEquals(new Day(1, 2025), new Day(366, 2024).getFirstDayOfMonth(1));
	}
}
