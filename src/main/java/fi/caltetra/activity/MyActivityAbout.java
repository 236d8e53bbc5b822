/*
 * Builds the About screen in code: a navigation bar titled Menu_About, then the app name and
 * version centred between space views, shown in portrait and full screen. A CSAWrapper is started
 * and sent the about-section navigate event in onCreate, then stopped in onDestroy, so its
 * tracking spans the activity's lifetime. The base class runs its app status check on each resume.
 */
package fi.caltetra.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets.MyFontStyle;

/**
 * Shows the app name and version under a navigation bar with a back control.
 */
public class MyActivityAbout extends MyActivityCheckAppStatus {

	private final int match = LinearLayout.LayoutParams.MATCH_PARENT;
	CSAWrapper celebrus = null;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context in the app's language, so the title and app name strings resolve
		// in that locale.
		super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		celebrus = new CSAWrapper(this);
		celebrus.startActivity();
		celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_ABOUT);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The action bar is hidden, so the navigation bar built below heads the screen.
		this.getSupportActionBar().hide();

		LinearLayout ll = MyScreenTools.createDefaultLayout(this);

		String title = this.getResources().getString(R.string.Menu_About);
		MyScreenTools.createNavbar(this, ll, title);
		MyScreenTools.addSpaceView(ll, match);

		String appName = this.getResources().getString(R.string.app_name);
		MyScreenTools.addTextViewCentered(ll, MyFontStyle.GARAGE_BOLD_48, appName, 0);
		MyScreenTools.addSpaceView(ll, match);

		String version = MyApplication.getInstance().getVersion();
		MyScreenTools.addTextViewCentered(ll, MyFontStyle.OPEN_SANS_REGULAR_30, version, 0);

		this.setContentView(ll);
	}

    // /////////////////////////////////////////////
    // Lifecycle
    // /////////////////////////////////////////////
	@Override
	protected void onPause() {
		super.onPause();
		// LEFT -> RIGHT
		this.overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// RIGHT -> LEFT
		this.overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// celebrus is always set in onCreate, so it is not null here; this ends the tracking
		// started there.
		celebrus.stopActivity();
	}
}
