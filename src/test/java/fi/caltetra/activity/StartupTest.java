/*
 * Checks where app startup leads for a given stored state, comparing the class name of the intent
 * that startApp returns. A fresh install goes to welcome, and a finished language and terms setup
 * goes to main. An update from an earlier tutorial goes once to the update welcome. A not-alive
 * status in the served app switch file leads to a web view showing the link for the chosen
 * language.
 */
package fi.caltetra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import fi.caltetra.AppTestSupport;
import fi.caltetra.activity.welcome.MyActivityWelcome;
import fi.caltetra.childgps.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	@Test
	public void freshInstallGoesToWelcome() {
		Intent next = AppTestSupport.startApp();
		assertEquals(MyActivityWelcome.class.getName(), next.getComponent().getClassName());
		// Launching the welcome intent also checks that the screen starts from it without failing.
		AppTestSupport.launch(next);
	}

	@Test
	public void doneLanguageAndTermsGoToMainAndAnUpdateOnceToItsWelcome() {
		MyApplication app = MyApplication.getInstance();
		app.setCountry(MyApplication.MyCountry.FI);
		app.setLanguage(MyApplication.MyLanguage.fi);
		app.setTermsAccepted(true);
		// Country, language and accepted terms together are enough to go straight to main.
		assertEquals(MyActivityMain.class.getName(), AppTestSupport.startApp().getComponent().getClassName());

		// version 1.1 with the tutorial shown before is an update
		app.permanentSetTutorialShown(true);
		Intent update = AppTestSupport.startApp();
		assertEquals(MyActivityWelcome.class.getName(), update.getComponent().getClassName());
		// The welcome intent carries the update flag as an extra, which is true here.
		assertTrue(update.getBooleanExtra(MyActivityWelcome.BUNDLE_KEY_UPDATE_1_1_WELCOME, false));

		// Once the update welcome is marked as shown, startup goes back to main, so the update
		// page appears a single time.
		app.permanentSetUpdate1_1WelcomeShown();
		assertEquals(MyActivityMain.class.getName(), AppTestSupport.startApp().getComponent().getClassName());
	}

	@Test
	public void deadAppShowsTheKillLinkOfTheChosenLanguageAlsoOnResume() {
		String base = "https://storage.example/app/production/app_switch/";
		// The switch file marks the app as not alive and maps language_country keys to links, plus
		// a fallback. With Swedish in Finland, the sv_fi link is the one expected.
		AppTestSupport.server().putFile("app_switch/app_switch.json", "{\"app_alive\":false,\"links\":{"
				+ "\"fi_fi\":\"" + base + "fi_fi.html\",\"sv_fi\":\"" + base + "sv_fi.html\",\"sv_se\":\"" + base + "sv_se.html\","
				+ "\"nb_no\":\"" + base + "nb_no.html\",\"nn_no\":\"" + base + "nn_no.html\",\"fallback\":\"" + base + "en.html\"}}");
		try {
			MyApplication app = MyApplication.getInstance();
			app.setCountry(MyApplication.MyCountry.FI);
			app.setLanguage(MyApplication.MyLanguage.sv);
			Intent next = AppTestSupport.startApp();
			assertEquals(MyActivityWebView.class.getName(), next.getComponent().getClassName());
			assertEquals(base + "sv_fi.html", next.getStringExtra("BUNDLE_KEY_URL"));
			AppTestSupport.launch(next);
		} finally {
			// Served files are cleared even if an assertion fails, so later tests do not read a
			// not-alive status.
			AppTestSupport.server().clearFiles();
		}

		// the stored status stays dead: any screen that resumes goes to the kill link and closes
		ActivityController<MyActivityAbout> about = Robolectric.buildActivity(MyActivityAbout.class).setup();
		Intent again = AppTestSupport.nextStarted();
		assertEquals(MyActivityWebView.class.getName(), again.getComponent().getClassName());
		assertEquals(base + "sv_fi.html", again.getStringExtra("BUNDLE_KEY_URL"));
		// The about screen must both start the web view with the same link and finish itself.
		assertTrue(about.get().isFinishing());
	}
}
