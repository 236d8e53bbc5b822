/*
 * Shows a title and one block of scrolling text, both passed as string resource ids in the
 * starting intent's extras. onCreate locks portrait, goes full screen and puts the navbar and a
 * text view 90% of the screen high inside a ScrollView.
 */
package fi.caltetra.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.childgps.MyApplication;

public class MyActivityInfo extends MyActivityCheckAppStatus implements View.OnClickListener {

	public final int match = ActionBar.LayoutParams.MATCH_PARENT;
	public final int wrap = ActionBar.LayoutParams.WRAP_CONTENT;

	/**
	 * Extra keys whose int values are string resource ids, read in onCreate.
	 */
	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_MESSAGE = "KEY_MESSAGE";

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The starting intent must carry both extras: getInt returns 0 for a missing key, and
		// getString(0) throws Resources.NotFoundException.
		Bundle b = getIntent().getExtras();
		int title_id = b.getInt(MyActivityInfo.KEY_TITLE);
		int msg_id = b.getInt(MyActivityInfo.KEY_MESSAGE);

		String title = this.getResources().getString(title_id);
		String msg = this.getResources().getString(msg_id);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getSupportActionBar().hide();

		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams scrollParams =
				new FrameLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT);
		scroll.setLayoutParams(scrollParams);
		scroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		LinearLayout ll = new LinearLayout(this);

		ll.setBackgroundColor(Color.WHITE);
		ll.setOrientation(LinearLayout.VERTICAL);

		ScrollView.LayoutParams lp = new ScrollView.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

		ll.setLayoutParams(lp);
		scroll.addView(ll);

		MyApplication app = MyApplication.getInstance();
		Point p = app.getScreenDimensions();

		MyScreenTools.createNavbar(this, ll, title);

		// The text area is 90% of the screen height, for example 1800 px on a 2000 px screen.
		int textheight = p.y*90/100;
		MyScreenTools.addScrollableTextView(this, ll, textheight, msg);
		this.setContentView(scroll);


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
	}
	@Override
	public void onClick(View v) {
	}

}
