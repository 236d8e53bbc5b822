/*
 * Exercises the account screens from end to end: registering, signing in, the forgotten password,
 * the profile screen, logging out, resetting, and the error paths. Most tests start on the main
 * screen and tap a drawer row by its visible text. They check the target class of the intent the
 * drawer starts and launch it. They then fill the EditTexts in layout order and tap buttons by
 * label. Results are read from the user profile on the application singleton. Dialogs and
 * finishing are polled with waitFor, since they may appear later than the tap.
 */
package fi.caltetra.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fi.caltetra.AppTestSupport;
import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.MyActivitySplash;
import fi.caltetra.activity.profile.net.MyProfileSignIn;
import fi.caltetra.activity.welcome.MyActivityWelcome;
import fi.caltetra.childgps.MyApplication;

/** The account jobs, each started from the drawer of the main screen, against the stand-in account service. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Application singleton, prepared in setUp with Finland, English and accepted terms. English
	 * matters because the rows and buttons are found by their English text.
	 */
	private MyApplication app;

	@BeforeClass
	public static void startServer() {
		AppTestSupport.server();
	}

	@Before
	public void setUp() {
		app = MyApplication.getInstance();
		app.setCountry(MyApplication.MyCountry.FI);
		app.setLanguage(MyApplication.MyLanguage.en);
		app.setTermsAccepted(true);
	}

	@Test
	public void registerFromDrawerStoresProfileAndPermissions() {
		Activity signIn = openFromDrawer(main(), "Sign in", MyActivitySignIn.class);
		// NEW USER switches to the register form, whose three fields are filled in layout order:
		// email, password, repeated password.
		tap(signIn, "NEW USER");
		fill(signIn, "new@account.test", "pw1", "pw1");
		tap(signIn, "Sign in");
		// A successful registration opens the second sign-in step, with email and password already
		// stored in the profile.
		open(MyActivitySignIn2.class);
		assertEquals("new@account.test", app.getUserProfile().getEmail());
		assertEquals("pw1", app.getUserProfile().getPassword());

		// Confirming the dialog on that step opens main and leaves both permissions set to true.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MyActivityMain.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());
		assertTrue(app.getUserProfile().isAllow_data_gather());
		assertTrue(app.getUserProfile().isAllow_emails());
	}

	@Test
	public void signInFromDrawerStoresProfile() throws Exception {
		// Creates the account on the account service in test mode first, so the sign-in has a
		// matching user.
		MyProfileSignIn.createNewUser("returning@account.test", "secret", MyActivitySignIn.TEST_MODE);
		Activity signIn = openFromDrawer(main(), "Sign in", MyActivitySignIn.class);
		List<EditText> edits = views(signIn.getWindow().getDecorView(), EditText.class);
		// The form starts with every field empty, and the second field masks its input.
		for (EditText edit : edits)
			assertEquals("", edit.getText().toString());
		assertTrue(edits.get(1).getTransformationMethod() instanceof PasswordTransformationMethod);
		fill(signIn, "returning@account.test", "secret");
		tap(signIn, "Sign in");
		open(MyActivitySignIn2.class);
		assertEquals("returning@account.test", app.getUserProfile().getEmail());
	}

	@Test
	public void forgotPasswordConfirmsAndCloses() throws Exception {
		MyProfileSignIn.createNewUser("forgot@account.test", "old", MyActivitySignIn.TEST_MODE);
		Activity signIn = openFromDrawer(main(), "Sign in", MyActivitySignIn.class);
		tap(signIn, "Forgot your password?");
		// The forgot-password screen is kept as a controller so it can be paused and resumed
		// around the confirmation screen.
		ActivityController<Activity> forgot = AppTestSupport.launch(next(MyActivityForgotPassword.class));
		fill(forgot.get(), "forgot@account.test");
		tap(forgot.get(), "Send verification");
		Intent revokedIntent = next(MyActivityPasswordRevoked.class);
		assertEquals("forgot@account.test", revokedIntent.getStringExtra("KEY_EMAIL"));
		// The forgot screen is paused while the confirmation screen is in front and then resumed.
		// It is expected to finish after that, which is polled.
		forgot.pause();
		Activity revoked = AppTestSupport.launch(revokedIntent).get();
		tap(revoked, "Continue");
		assertTrue(revoked.isFinishing());
		forgot.resume();
		AppTestSupport.waitFor(() -> forgot.get().isFinishing());
	}

	@Test
	public void profileRowShowsAndStoresTheProfile() {
		MyUserProfile p = new MyUserProfile();
		p.setName("Ann");
		p.setEmail("ann@account.test");
		app.setUserProfile(p);
		ActivityController<Activity> profile = AppTestSupport.launch(drawerOpens(main(), "My profile", MyActivityUserProfile.class));
		List<EditText> edits = views(profile.get().getWindow().getDecorView(), EditText.class);
		assertEquals("Ann", edits.get(0).getText().toString());
		assertEquals("ann@account.test", edits.get(1).getText().toString());
		// The last field of the profile form is masked.
		assertTrue(edits.get(edits.size() - 1).getTransformationMethod() instanceof PasswordTransformationMethod);
		edits.get(0).setText("Ann Other");
		// Edits are stored when the screen goes away. The new name reaches the profile only after
		// destroy, and the untouched email is kept.
		profile.pause().stop().destroy();
		assertEquals("Ann Other", app.getUserProfile().getName());
		assertEquals("ann@account.test", app.getUserProfile().getEmail());
	}

	@Test
	public void profileFilledWithNoneStoredIsStored() {
		// With no profile stored, closing the screen creates one from what was typed.
		ActivityController<MyActivityUserProfile> profile = Robolectric.buildActivity(MyActivityUserProfile.class).setup();
		views(profile.get().getWindow().getDecorView(), EditText.class).get(0).setText("Ann");
		profile.pause().stop().destroy();
		assertEquals("Ann", app.getUserProfile().getName());
	}

	@Test
	public void profileInSignModeKeepsTheFieldsItHides() {
		MyUserProfile p = new MyUserProfile();
		p.setName("Ann");
		app.setUserProfile(p);
		// In sign mode the email comes from the intent. After closing, the stored name must
		// survive even though that field is hidden, and the passed email is stored.
		Intent intent = new Intent(app, MyActivityUserProfile.class)
				.putExtra(MyActivityUserProfile.KEY_SIGN_MODE, true)
				.putExtra(MyActivityUserProfile.KEY_EMAIL, "ann@account.test");
		AppTestSupport.launch(intent).pause().stop().destroy();
		assertEquals("Ann", app.getUserProfile().getName());
		assertEquals("ann@account.test", app.getUserProfile().getEmail());
	}

	@Test
	public void logoutClearsProfileAndShowsSignIn() {
		MyUserProfile p = new MyUserProfile();
		p.setEmail("out@account.test");
		app.setUserProfile(p);
		MyActivityMain main = main();
		// Drawer rows follow the sign-in state. With a profile there is no sign-in row; after
		// logout the profile is null, sign-in appears, and the profile and logout rows disappear.
		assertEquals(-1, row(main, "Sign in"));
		tapRow(main, "Log out");
		assertNull(app.getUserProfile());
		assertTrue(row(main, "Sign in") >= 0);
		assertEquals(-1, row(main, "My profile"));
		assertEquals(-1, row(main, "Log out"));
	}

	@Test
	public void resetClearsDataAndRestartsAtWelcome() {
		MyActivityMain main = main();
		tapRow(main, "Reset the app");
		// Confirming the reset starts the splash screen and clears the terms acceptance. Launching
		// the splash then leads to welcome, as on a fresh install.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent splash = next(MyActivitySplash.class);
		assertFalse(app.isTermsAccepted());
		AppTestSupport.launch(splash);
		next(MyActivityWelcome.class);
	}

	@Test
	public void failuresShowTheErrorDialogAndStoreNothing() throws Exception {
		MyProfileSignIn.createNewUser("taken@account.test", "right", MyActivitySignIn.TEST_MODE);

		Activity register = Robolectric.buildActivity(MyActivitySignIn.class).setup().get();
		tap(register, "NEW USER");
		// Empty fields and then mismatched passwords are refused with no dialog at all. Matching
		// passwords for an email already taken reach the service and show the error titled "!".
		fill(register, "", "", "");
		tap(register, "Sign in");
		assertNull(ShadowDialog.getLatestDialog());
		fill(register, "taken@account.test", "one", "two");
		tap(register, "Sign in");
		assertNull(ShadowDialog.getLatestDialog());
		fill(register, "taken@account.test", "other", "other");
		tap(register, "Sign in");
		assertEquals("!", errorTitle());

		Activity login = Robolectric.buildActivity(MyActivitySignIn.class).setup().get();
		// A wrong password shows the same error title and stores no profile.
		fill(login, "taken@account.test", "wrong");
		tap(login, "Sign in");
		assertEquals("!", errorTitle());
		assertNull(app.getUserProfile());

		Activity forgot = Robolectric.buildActivity(MyActivityForgotPassword.class).setup().get();
		fill(forgot, "unknown@account.test");
		tap(forgot, "Send verification");
		// An unknown email in the forgot screen shows an error titled Error and starts no next
		// screen.
		assertEquals("Error", errorTitle());
		assertNull(shadowOf(forgot).getNextStartedActivity());
	}

	private MyActivityMain main() {
		return Robolectric.buildActivity(MyActivityMain.class).setup().get();
	}

	private Activity openFromDrawer(MyActivityMain main, String row, Class<? extends Activity> type) {
		return AppTestSupport.launch(drawerOpens(main, row, type)).get();
	}

	private Intent drawerOpens(MyActivityMain main, String row, Class<? extends Activity> type) {
		tapRow(main, row);
		return next(type);
	}

	private Activity open(Class<? extends Activity> type) {
		return AppTestSupport.launch(next(type)).get();
	}

	/** The next started activity, which must be of the given type. */
	private static Intent next(Class<? extends Activity> type) {
		// Fails unless the next started intent targets the given class, then returns that intent
		// for launching.
		Intent intent = AppTestSupport.nextStarted();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The shown alert dialog that is not a progress dialog, waited for. */
	private static AlertDialog dialog() {
		// Polls until the latest alert dialog is showing and is not a ProgressDialog, because a
		// ProgressDialog is itself an AlertDialog and would otherwise be returned.
		return AppTestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
		});
	}

	private static String errorTitle() {
		AlertDialog d = dialog();
		// Dismissing the dialog before returning its title stops a later dialog() call in the same
		// test from finding it still showing.
		d.dismiss();
		return shadowOf(d).getTitle().toString();
	}

	private static int row(MyActivityMain main, String text) {
		// Builds each row's view fresh from the adapter, so rows outside the visible list are
		// found too. Returns the first position with a TextView whose text matches exactly, or -1.
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			for (TextView tv : views(adapter.getView(i, null, list), TextView.class)) {
				if (text.equals(tv.getText().toString()))
					return i;
			}
		}
		return -1;
	}

	private static void tapRow(MyActivityMain main, String text) {
		ListView list = (ListView) main.findViewById(R.id.left_drawer);
		int i = row(main, text);
		assertTrue("no drawer row " + text, i >= 0);
		// The position is passed as both the position and the id of the click.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** Clicks the last view showing the text, through its nearest clickable parent. */
	private static void tap(Activity activity, String text) {
		// Keeps the last match in tree order, so when a heading and a button share the same text,
		// the later view is chosen.
		View hit = null;
		for (TextView tv : views(activity.getWindow().getDecorView(), TextView.class)) {
			if (text.equals(tv.getText().toString()))
				hit = tv;
		}
		assertTrue("no view " + text, hit != null);
		// Climbs from the matched view to the nearest ancestor with a click listener, which is the
		// view that receives the click.
		while (!hit.hasOnClickListeners())
			hit = (View) hit.getParent();
		hit.performClick();
	}

	private static void fill(Activity activity, String... values) {
		List<EditText> edits = views(activity.getWindow().getDecorView(), EditText.class);
		// Sets the first values.length EditTexts in tree order and leaves any later fields as they
		// are. Passing more values than there are fields fails with an index error.
		for (int i = 0; i < values.length; i++)
			edits.get(i).setText(values[i]);
	}

	/**
	 * Depth-first, parent before children, so the list follows layout order, which fill and the
	 * indexed checks rely on.
	 */
	private static <V extends View> List<V> views(View root, Class<V> type) {
		List<V> found = new ArrayList<V>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				found.addAll(views(group.getChildAt(i), type));
		}
		return found;
	}
}
