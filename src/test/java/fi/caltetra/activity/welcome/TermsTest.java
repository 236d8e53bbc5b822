/*
 * Checks the terms screen and the consent screen after it. It tests which page the WebView loads
 * for a country and language, and that agreeing asks for fine location and opens consent once
 * granted. It also tests that the screen is read-only when opened from settings, and that consent
 * stores acceptance and restarts at main. The page helper sets the choice on the application
 * singleton, builds a fresh terms screen and returns the file name of the last loaded URL.
 */
package fi.caltetra.activity.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.MyActivitySettings;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.childgps.MyApplication.MyCountry;
import fi.caltetra.childgps.MyApplication.MyLanguage;
import fi.caltetra.views.MySelectCountryView;

@RunWith(RobolectricTestRunner.class)
public class TermsTest {

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	private static String page(MyCountry country, MyLanguage language) {
		MyApplication.getInstance().setCountry(country);
		MyApplication.getInstance().setLanguage(language);
		MyActivityWelcomeTerms terms = Robolectric.buildActivity(MyActivityWelcomeTerms.class).setup().get();
		String url = shadowOf(AppTestSupport.find(terms, WebView.class)).getLastLoadedUrl();
		// Keeps the part after the last slash, e.g. Terms_fi.html from a URL ending in
		// /html/Terms_fi.html.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Test
	public void agreeAsksForLocationAndOnceGrantedOpensConsent() {
		MyActivityWelcomeLangSelect languages = Robolectric.buildActivity(MyActivityWelcomeLangSelect.class).setup().get();
		// Finland is picked directly through countrySelected and then the Swedish row, which opens
		// terms with the country-qualified Swedish page.
		languages.countrySelected(MySelectCountryView.COUNTRY_FI);
		languages.findViewById(MyActivityWelcomeLangSelect.VIEW_ID_Swedish).performClick();
		MyActivityWelcomeTerms terms = AppTestSupport.<MyActivityWelcomeTerms>launch(AppTestSupport.nextStarted()).get();
		assertEquals("file:///android_asset/html/Terms_sv_FI.html", shadowOf(AppTestSupport.find(terms, WebView.class)).getLastLoadedUrl());

		AppTestSupport.viewWithText(terms, terms.getString(R.string.Button_Agree_Continue)).performClick();
		// Agreeing requests fine location as the first permission and starts the permission
		// request intent.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(terms).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppTestSupport.nextStarted().getAction());

		// The permission is granted in the shadow, and the result is delivered with the request
		// code the screen used; a granted result opens the consent screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		int requestCode = shadowOf(terms).getLastRequestedPermission().requestCode;
		terms.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(MyActivityWelcomeTerms2.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
	}

	@Test
	public void pageFollowsCountryThenLanguage() {
		// Finland with fi or nb loads that language's page, the SV country loads the Swedish page
		// even for Finnish, and Norway with Swedish loads English.
		assertEquals("Terms_fi.html", page(MyCountry.FI, MyLanguage.fi));
		assertEquals("Terms_nb.html", page(MyCountry.FI, MyLanguage.nb));
		assertEquals("Terms_sv.html", page(MyCountry.SV, MyLanguage.fi));
		assertEquals("Terms_en.html", page(MyCountry.NO, MyLanguage.sv));
	}

	@Test
	public void fromSettingsTheTermsAreReadOnly() {
		MyActivitySettings settings = Robolectric.buildActivity(MyActivitySettings.class).setup().get();
		AppTestSupport.viewWithText(settings, settings.getString(R.string._1_6_Account_T_C_content)).performClick();
		Intent next = AppTestSupport.nextStarted();
		// From settings the intent carries KEY_SETTINGS as true; the WebView is still there, but
		// the agree button is absent.
		assertTrue(next.getBooleanExtra(MyActivitySettings.KEY_SETTINGS, false));
		MyActivityWelcomeTerms terms = AppTestSupport.<MyActivityWelcomeTerms>launch(next).get();
		assertTrue(AppTestSupport.find(terms, WebView.class) != null);
		assertTrue(AppTestSupport.viewWithText(terms, terms.getString(R.string.Button_Agree_Continue)) == null);
	}

	@Test
	public void consentStoresTheTermsAsAcceptedAndOpensMain() {
		MyActivityWelcomeTerms2 consent = Robolectric.buildActivity(MyActivityWelcomeTerms2.class).setup().get();
		AppTestSupport.viewWithText(consent, consent.getString(R.string.Button_confirm_terms2)).performClick();
		assertTrue(MyApplication.getInstance().isTermsAccepted());
		Intent next = AppTestSupport.nextStarted();
		assertEquals(MyActivityMain.class.getName(), next.getComponent().getClassName());
		// Main is started with FLAG_ACTIVITY_CLEAR_TASK, so the welcome screens do not stay behind
		// it.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
