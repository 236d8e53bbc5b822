/*
 * Checks the language screen, reading row visibility straight from the views by their ids. Tapping
 * a country flag shows that country's language rows. Tapping a row stores the country and language
 * in the app's shared preferences and moves on. The choice then sets the locale of later screens,
 * including the date shown in the drawer. A second test opens the screen from the drawer with a
 * choice already made and checks that it offers only the current country and goes back to main.
 */
package fi.caltetra.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.views.MySelectCountryView;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	private static boolean shown(MyActivityWelcomeLangSelect screen, int id) {
		// A row counts as shown only when VISIBLE; INVISIBLE and GONE both read as hidden.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String drawerDate(MyActivityMain main) {
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Finds the date row by the "today" string. Each adapter row is built and searched with
		// findViewsWithText, which matches text containing the string, ignoring case. The first
		// match's full text is returned, or null when no row has it.
		String today = main.getString(R.string.Settings_today);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			ArrayList<View> found = new ArrayList<View>();
			row.findViewsWithText(found, today, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return ((TextView) found.get(0)).getText().toString();
			}
		}
		return null;
	}

	@Test
	public void flagShowsItsLanguagesAndARowStoresTheChoiceThenTermsInThatLanguage() {
		MyActivityWelcomeLangSelect screen = Robolectric.buildActivity(MyActivityWelcomeLangSelect.class).setup().get();
		// Before any flag is tapped, the Finnish row is hidden.
		assertTrue(!shown(screen, MyActivityWelcomeLangSelect.VIEW_ID_Finnish));
		// The Finnish flag shows the Finnish and Swedish rows but not the NewNorsk row.
		AppTestSupport.find(screen, MySelectCountryView.class).findViewById(MySelectCountryView.COUNTRY_FI).performClick();
		assertTrue(shown(screen, MyActivityWelcomeLangSelect.VIEW_ID_Finnish));
		assertTrue(shown(screen, MyActivityWelcomeLangSelect.VIEW_ID_Swedish));
		assertTrue(!shown(screen, MyActivityWelcomeLangSelect.VIEW_ID_NewNorsk));

		screen.findViewById(MyActivityWelcomeLangSelect.VIEW_ID_Finnish).performClick();
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(MyApplication.PREFS_NAME, 0);
		// The country is stored as an upper-case code and the language as a lower-case code, under
		// the app's preference keys.
		assertEquals("FI", prefs.getString(MyApplication.MY_STORAGE_KEY_COUNTRY, null));
		assertEquals("fi", prefs.getString(MyApplication.MY_STORAGE_KEY_LANGUAGE, null));
		Intent next = AppTestSupport.nextStarted();
		assertEquals(MyActivityWelcomeTerms.class.getName(), next.getComponent().getClassName());
		MyActivityWelcomeTerms terms = AppTestSupport.<MyActivityWelcomeTerms>launch(next).get();
		// The terms screen's first configured locale is Finnish in Finland.
		assertEquals(new Locale("fi", "FI"), terms.getResources().getConfiguration().getLocales().get(0));

		// every screen carries the language: the drawer's date is written in it
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		assertEquals(new Locale("fi", "FI"), main.getResources().getConfiguration().getLocales().get(0));
		// Today's month name is formatted in Finnish, so the check holds on any day if the drawer
		// date includes the full month name. The failure message shows the drawer text.
		String month = new SimpleDateFormat("MMMM", new Locale("fi", "FI")).format(new Date());
		assertTrue(drawerDate(main), drawerDate(main).contains(month));
	}

	@Test
	public void changeFromTheDrawerShowsOnlyTheCurrentCountryAndGoesToMain() {
		MyApplication app = MyApplication.getInstance();
		app.setCountry(MyApplication.MyCountry.NO);
		app.setLanguage(MyApplication.MyLanguage.nb);
		app.setTermsAccepted(true);
		MyActivityMain main = Robolectric.buildActivity(MyActivityMain.class).setup().get();
		MyActivityWelcomeLangSelect screen = AppTestSupport.<MyActivityWelcomeLangSelect>launch(
				AppTestSupport.tapDrawerRow(main, R.string.Title_language)).get();

		MySelectCountryView flags = AppTestSupport.find(screen, MySelectCountryView.class);
		// Coming from the drawer with Norway chosen, the flag view holds a single child, the
		// Norway flag. The NewNorsk row is shown and the Swedish row is not.
		assertEquals(1, flags.getChildCount());
		assertEquals(MySelectCountryView.COUNTRY_NO, flags.getChildAt(0).getId());
		assertTrue(shown(screen, MyActivityWelcomeLangSelect.VIEW_ID_NewNorsk));
		assertTrue(!shown(screen, MyActivityWelcomeLangSelect.VIEW_ID_Swedish));

		screen.findViewById(MyActivityWelcomeLangSelect.VIEW_ID_NewNorsk).performClick();
		// Picking a row changes the language to nn, keeps the country, and starts main rather than
		// the terms screen.
		assertEquals(MyApplication.MyLanguage.nn, app.getLanguage());
		assertEquals(MyApplication.MyCountry.NO, app.getCountry());
		assertEquals(MyActivityMain.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
	}
}
