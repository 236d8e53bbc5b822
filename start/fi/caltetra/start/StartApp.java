/*
 * The host for a run of the app (not a test): run with `mvn -B -Pstart verify`. It starts the
 * stand-in server and sets the server URL properties, then does what Android does when the app is
 * launched: MyApplication comes from the manifest, MyActivitySplash from the launcher intent, the
 * main looper runs until Splash has routed on after the kill-switch answer, and each activity
 * started after that is built and shown in turn until a screen waits for the user. Each screen's
 * class and visible texts are printed and a picture of it is saved under target/start/.
 */
package fi.caltetra.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/** How long Splash may wait for the kill-switch answer. */
	private static final long ROUTE_TIMEOUT_MS = 15000;
	/** How long a shown screen is given to start another one before it counts as waiting. */
	private static final long SETTLE_MS = 1000;

	private final File out = new File("target/start");
	private int shown = 0;
	private int toasts = 0;

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer server = StandInServer.shared();
		System.out.println("Stand-in server at " + server.baseUrl());
	}

	@Test
	public void start() throws Exception {
		out.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// A device with a network: Android keeps the connectivity broadcast sticky.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<Activity> screen = show(launch, null);
		Intent next = nextStarted(ROUTE_TIMEOUT_MS);
		if (next == null) {
			throw new AssertionError("Splash did not route on within " + ROUTE_TIMEOUT_MS + " ms");
		}
		while (next != null) {
			screen = show(next, screen);
			next = nextStarted(SETTLE_MS);
		}
		System.out.println("Waiting for the user on " + screen.get().getClass().getName());
	}

	/** Builds, starts and resumes the activity the intent names, pausing and stopping the one before. */
	@SuppressWarnings("unchecked")
	private ActivityController<Activity> show(Intent intent, ActivityController<Activity> previous) throws Exception {
		if (previous != null) {
			previous.pause();
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<Activity> controller = (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
		if (previous != null) {
			previous.stop();
			if (previous.get().isFinishing()) {
				previous.destroy();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		report(controller.get());
		return controller;
	}

	/** The next activity the app started, or null when none came within the time. */
	private Intent nextStarted(long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null || System.currentTimeMillis() > end) {
				return next;
			}
			Thread.sleep(50);
		}
	}

	private void report(Activity activity) throws Exception {
		shown++;
		System.out.println();
		System.out.println("Screen " + shown + ": " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
		}
		File png = new File(out, String.format("%02d-%s.png", shown, activity.getClass().getSimpleName()));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream os = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("  picture: " + png.getPath());
	}

	private void printTexts(View view) {
		// hidden, or laid out outside the window
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text == null || text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println("  \"" + text.toString().trim().replace("\n", "\\n") + "\"");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
