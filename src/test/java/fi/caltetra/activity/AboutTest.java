/*
 * Checks the main screen's drawer About row: it must start the About screen, and that screen must
 * show the app name string and the version text 1.1.0.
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

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@BeforeClass
	public static void startServer() {
		// The shared server from AppTestSupport is up before any screen is built, so the app's
		// server URLs already point at it.
		AppTestSupport.server();
	}

	@Test
	public void drawerAboutRowShowsAppNameAndVersion() {
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		Intent next = AppTestSupport.tapDrawerRow(main, R.string.Menu_About);
		// tapDrawerRow only gives the intent the tap started; launch then builds that activity as
		// Android would.
		assertEquals(MyActivityAbout.class.getName(), next.getComponent().getClassName());
		MyActivityAbout about = AppTestSupport.<MyActivityAbout>launch(next).get();
		assertTrue(AppTestSupport.viewWithText(about, about.getString(R.string.app_name)) != null);
		assertTrue(AppTestSupport.viewWithText(about, "1.1.0") != null);
	}
}
