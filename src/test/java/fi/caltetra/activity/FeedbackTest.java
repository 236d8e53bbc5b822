/*
 * Drives the feedback screen under Robolectric and checks the mail it hands to a chooser when Send
 * is tapped. Each test reaches the feedback activity, may set stars and text, then calls send().
 * send() asserts the chooser and mailto shape that both tests share and returns the inner mail
 * intent, so the test can inspect its body.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.views.MyRateStarView;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Runs once before any test in the class, so the server is up before an activity is built.
	 */
	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	/** Taps Send and gives the mail the chooser was asked to send. */
	private static Intent send(MyActivityFeedback feedback) {
		// The Send button is found by its localized label, so the lookup follows the string
		// resource, not a view id.
		AppTestSupport.viewWithText(feedback, feedback.getString(R.string.Button_Send)).performClick();
		Intent chooser = AppTestSupport.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The screen must be finishing once it hands off the mail.
		assertTrue(feedback.isFinishing());
		// The chooser carries the real mail intent in EXTRA_INTENT, and the remaining asserts
		// check that inner intent.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(Uri.parse("mailto:"), mail.getData());
		assertArrayEquals(new String[] { feedback.getString(R.string.Feedback_EmailAddress) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		return mail;
	}

	@Test
	public void starsAndTextGoIntoTheMailWithVersionAndDevice() {
		// Reaching feedback through the drawer row also checks that this menu entry starts the
		// activity.
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		MyActivityFeedback feedback = AppTestSupport.<MyActivityFeedback>launch(
				AppTestSupport.tapDrawerRow(main, R.string.Menu_Feedback)).get();
		MyRateStarView stars = AppTestSupport.find(feedback, MyRateStarView.class);
		// The same star is tapped twice: the first tap gives four stars, and the second tap on
		// that star drops the count to three.
		stars.findViewById(4).performClick();
		assertEquals(4, stars.getStarsgiven());
		stars.findViewById(4).performClick();
		assertEquals(3, stars.getStarsgiven());
		AppTestSupport.find(feedback, EditText.class).setText("Clear maps");

		String body = send(feedback).getStringExtra(Intent.EXTRA_TEXT);
		// Labels are padded to a fixed width before the colon, and three stars show as three
		// asterisks.
		assertTrue(body, body.contains("App version     : 1.1.0\n"));
		assertTrue(body, body.contains("Device model    : " + OSInfo.getDeviceModel() + "\n"));
		assertTrue(body, body.contains(feedback.getString(R.string.Feedback_Rating_Body) + "    : ***\n"));
		assertTrue(body, body.endsWith("Clear maps\n"));
	}

	@Test
	public void anEmptyFormIsSentWithNoRating() {
		// Built directly, with no stars tapped and no text typed.
		MyActivityFeedback feedback = Robolectric.buildActivity(MyActivityFeedback.class).setup().get();
		String body = send(feedback).getStringExtra(Intent.EXTRA_TEXT);
		// With no rating the star field shows a dash, and the empty text leaves a blank line at
		// the end of the body.
		assertTrue(body, body.endsWith(feedback.getString(R.string.Feedback_Rating_Body) + "    : -\n\n"));
	}
}
