package fi.caltetra.activity;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import fi.caltetra.childgps.MyApplication;

/**
 * Base of the app's screens. Each time a screen resumes, the kill-switch status held by
 * MyApplication is checked. A dead app shows only the kill link page and the screen closes, as
 * MyActivitySplash.loadApp does at startup.
 */
public class MyActivityCheckAppStatus extends ActionBarActivity {

	@Override
	protected void onResume() {
		super.onResume();
		checkAppStatus();
	}

	private void checkAppStatus() {
		MyApplication myApp = MyApplication.getInstance();
		if (!myApp.isAppAlive()) {
			Intent intent = new Intent(this, MyActivityWebView.class);
			String killLink = myApp.getAppDeadLink();
			intent.putExtra("BUNDLE_KEY_URL", killLink);
			startActivity(intent);
			finish();
		}
	}
}
