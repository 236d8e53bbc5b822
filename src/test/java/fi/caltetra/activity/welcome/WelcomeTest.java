/*
 * Checks the welcome pager. On a fresh install it shows three pages in the device language and
 * reveals Continue only on the last page, which leads to language choice. For an update it shows
 * one page in the chosen language and goes to main. Pages are identified by the drawable resource
 * each ImageView was created from, and page changes are driven by synthetic swipes.
 */
package fi.caltetra.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.taptwo.android.widget.ViewFlow;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.childgps.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	private static int page(ViewFlow flow, int i) {
		// Child i of the flow must be an ImageView; returns the resource id its drawable was
		// created from.
		return shadowOf(((ImageView) flow.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	private static void swipeLeft(ViewFlow flow) {
		// A press at 90% of the width moves to 10% and lifts 100 ms after the press, at half
		// height. That is a leftward drag over 80% of the width, meant to page forward once.
		long t = SystemClock.uptimeMillis();
		float y = flow.getHeight() / 2f;
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, flow.getWidth() * 0.9f, y, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, flow.getWidth() * 0.1f, y, 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, flow.getWidth() * 0.1f, y, 0));
	}

	@Test
	@Config(qualifiers = "fi")
	public void threePagesInTheDeviceLanguageAndContinueOnTheThirdOpensLanguages() {
		MyActivityWelcome welcome = AppTestSupport.<MyActivityWelcome>launch(AppTestSupport.startApp()).get();
		// Runs pending main-looper work before the pages are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ViewFlow flow = (ViewFlow) welcome.findViewById(R.id.viewflow);
		assertEquals(3, flow.getChildCount());
		assertEquals(R.drawable.if_slowdown_welcome_fi1, page(flow, 0));
		assertEquals(R.drawable.if_slowdown_welcome_fi3, page(flow, 2));

		swipeLeft(flow);
		// After one swipe Continue is still gone; after the second swipe, on the third page, it is
		// visible.
		assertEquals(View.GONE, welcome.b_continue.getVisibility());
		swipeLeft(flow);
		assertEquals(View.VISIBLE, welcome.b_continue.getVisibility());

		welcome.b_continue.performClick();
		assertEquals(MyActivityWelcomeLangSelect.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void updateWelcomeShowsOnePageAndGoesToMain() {
		MyApplication app = MyApplication.getInstance();
		app.setCountry(MyApplication.MyCountry.NO);
		app.setLanguage(MyApplication.MyLanguage.nn);
		app.setTermsAccepted(true);
		// With settings chosen and the tutorial shown, startup opens the update welcome. It uses
		// the nn update drawable and shows Continue at once.
		app.permanentSetTutorialShown(true);
		MyActivityWelcome welcome = AppTestSupport.<MyActivityWelcome>launch(AppTestSupport.startApp()).get();
		ViewFlow flow = (ViewFlow) welcome.findViewById(R.id.viewflow);
		assertEquals(1, flow.getChildCount());
		assertEquals(R.drawable.if_slowdown_welcome_update_1_1_nn, page(flow, 0));
		assertEquals(View.VISIBLE, welcome.b_continue.getVisibility());

		welcome.b_continue.performClick();
		Intent next = AppTestSupport.nextStarted();
		assertEquals(MyActivityMain.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// Continue marks the update welcome as shown and starts main with the task cleared.
		assertTrue(app.permanentWasUpdate1_1WelcomeShown());
	}
}
