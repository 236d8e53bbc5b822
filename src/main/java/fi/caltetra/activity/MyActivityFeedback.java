/*
 * Collects a star rating and a free-text comment and hands them to an email app as a prefilled
 * message. onCreate stacks the navbar, prompt, star view, guidance text and a text box in a
 * vertical layout inside a FrameLayout, and overlays the Send button near the bottom of the
 * screen. Tapping Send reads the stars, builds a body from app, Android and device details plus
 * the rating and text, opens an email chooser and closes the screen.
 */
package fi.caltetra.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.views.MyRateStarView;

/**
 * onClick treats every click it receives as Send; it does not check which view was tapped.
 */
public class MyActivityFeedback extends MyActivityCheckAppStatus implements
		View.OnClickListener {

	public final int match = ActionBar.LayoutParams.MATCH_PARENT;
	public final int wrap = ActionBar.LayoutParams.WRAP_CONTENT;

	public static final String KEY_TITLE = "KEY_TITLE";
	public static final String KEY_MESSAGE = "KEY_MESSAGE";

	/**
	 * Both are read when Send is tapped: the star count in onClick, the text in getContent.
	 */
	MyRateStarView starview = null;
	EditText editview = null;
    CSAWrapper celebrus = null;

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

        // Analytics started here and stopped in onDestroy.
        celebrus = new CSAWrapper(this);
        celebrus.startActivity();
        celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_FEEDBACK);

		// Portrait lock and full screen keep the screen dimensions read below valid for sizing the
		// text box and placing the button.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		int xmargin = MyScreenTools.getDefaultXMargin(this);

		int title_id = R.string.Menu_Feedback;
		String title = this.getResources().getString(title_id);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getSupportActionBar().hide();

		// The root is a FrameLayout rather than a ScrollView, so the button can sit over the form
		// at a fixed margin; the form itself does not scroll.
		FrameLayout content = new FrameLayout(this);
		content.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
						ActionBar.LayoutParams.MATCH_PARENT);
		content.setLayoutParams(scrollParams);
		content.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Layout Y
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(Color.WHITE);
		ll.setOrientation(LinearLayout.VERTICAL);
		ScrollView.LayoutParams lp = new ScrollView.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);

		ll.setLayoutParams(lp);
		content.addView(ll);

		// Screen dimensions
		MyApplication app = MyApplication.getInstance();
		Point p = app.getScreenDimensions();
		int screenheight = p.y;

		MyScreenTools.createNavbar(this, ll, title);
		MyScreenTools.addSpaceView(ll, match, xmargin*3/2);

		int msg_id = R.string.Form_how_happy;
		String msg = this.getResources().getString(msg_id);
		TextView header = MyScreenTools.addTextView(ll, msg,
				0);
		header.setGravity(Gravity.CENTER_HORIZONTAL);

		starview = new MyRateStarView(this);
		starview.setPadding(xmargin*2, 0, xmargin*2, 0);
		LinearLayout.LayoutParams start_params = new LinearLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT);

		MyScreenTools.addSpaceView(ll, match);
		ll.addView(starview, start_params);
		MyScreenTools.addSpaceView(ll, match);

		int subtitle_id = R.string._6_2_Guidance_XXX_content;
		String str_subtitle = this.getResources().getString(subtitle_id);

		MyScreenTools.addTextView(ll, str_subtitle, 0);
		// Space between comment and edit text
		MyScreenTools.addSpaceView(ll, match, xmargin/2);

		editview = new EditText(this);
		editview.setBackgroundResource(R.drawable.if_view_frames);
		editview.setGravity(Gravity.TOP | Gravity.START);
		editview.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editview.setMinLines(1);

		// The text box is 40% of the screen height, for example 768 px on a 1920 px screen.
		LinearLayout.LayoutParams ed_params = new LinearLayout.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				screenheight*4/10);

		ed_params.leftMargin = xmargin;
		ed_params.rightMargin = xmargin;

		ll.addView(editview, ed_params);

		Button button = MyScreenTools.createButton(this, this, null, R.string.Button_Send);

		Point screen = MyApplication.getInstance().getScreenDimensions();
		// The button is two thirds of the screen width, for example 720 px on a 1080 px wide
		// screen.
		int x = (screen.x*2)/3;
		FrameLayout.LayoutParams button_params = new FrameLayout.LayoutParams(x, wrap);
		button_params.gravity = Gravity.CENTER_HORIZONTAL;
		int space = MyScreenTools.getDefaultXMargin(this);
		// Place the button at the bottom of the screen
		button_params.topMargin = screen.y - (MyScreenTools.getDefaultButtonHeight(this)+space);
		// For example, on a 1920 px screen with a 144 px button and a 48 px margin, topMargin is
		// 1920 - 192 = 1728, leaving one margin below the button.
		content.addView(button, button_params);

		this.setContentView(content);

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
        celebrus.stopActivity();
    }

	/**
	 * Turns the star count into asterisks, so 3 gives "***"; zero or a negative count gives "-" so
	 * the rating line is never empty.
	 */
	private String getRating(int stars) {
		String str_stars = "";
		for(int i=0; i<stars; i++) {
			str_stars += "*";
		}
		if(str_stars.length()==0) {
			str_stars = "-";
		}
		return str_stars;
	}

	@Override
	public void onClick(View v) {
		// Stays 0 when there is no star view, which getRating shows as "-".
		int stars = 0;
		String sendFeedBackTitle = this.getResources().getString(R.string.Feedback_EmailSubject);
		String sendFeedBackEmail = this.getResources().getString(R.string.Feedback_EmailAddress);

		if(starview != null) {
			stars = starview.getStarsgiven();
		}

		sendEmail(sendFeedBackTitle, sendFeedBackEmail, getContent(stars));
		// Runs even when sendEmail fails, because sendEmail catches its own exceptions.
		this.finish(); // Go to previous screen
	}

	public void sendEmail(String title, String recipient, String content) {

		try {

			// The mailto: data limits the intent to email apps; EXTRA_EMAIL takes an array of
			// recipients, here just one.
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
			emailIntent.putExtra(Intent.EXTRA_TEXT, content);
			startActivity(Intent.createChooser(emailIntent, title));

		} catch(Exception exp) {
			// A failure is only logged; the user gets no message and the screen still closes.
			Log.w(getClass().getName(), "Failed to send email.", exp);
		}
	}

	private String getContent(int stars) {
		String appVersion = OSInfo.getVersionName(getPackageManager(), getPackageName());
		String androidVersion = OSInfo.getAndroidVersion();
		String deviceModel = OSInfo.getDeviceModel();
		String ratingTitle = this.getResources().getString(R.string.Feedback_Rating_Body);
		// Concatenating with "" turns the text box contents into a String; an empty box gives an
		// empty comment line.
		String input = "" + editview.getText();
		String rating = getRating(stars);

		String appVersionLine = "App version     : " + appVersion + "\n";
		String androidVersionLine = "Android version : " + androidVersion + "\n";
		String deviceModelLine = "Device model    : " + deviceModel + "\n";
		String ratingLine = ratingTitle + "    : " + rating + "\n";
		String inputLine = input + "\n";

		// The body has five newline-ended lines: app version, Android version, device model,
		// rating and the user's text.
		return appVersionLine + androidVersionLine + deviceModelLine + ratingLine + inputLine;
	}
}
