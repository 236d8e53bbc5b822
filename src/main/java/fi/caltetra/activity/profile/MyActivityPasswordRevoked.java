/*
 * Confirmation screen opened after a reset email is sent. It reads the email from the "KEY_EMAIL"
 * extra, builds a message and a continue button in code, and tracks itself with the analytics
 * wrapper from creation to destruction. Pressing continue only finishes this screen, which resumes
 * the forgot-password screen; that screen's sibling_launched flag then closes it as well.
 */
package fi.caltetra.activity.profile;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;

public class MyActivityPasswordRevoked extends ActionBarActivity implements View.OnClickListener {

	public final int match = FrameLayout.LayoutParams.MATCH_PARENT;

	public final int wrap = FrameLayout.LayoutParams.WRAP_CONTENT;

	private CSAWrapper celebrus = null;

	private View proceed = null;

	/**
	 * Stays null if the activity was started without extras or without the "KEY_EMAIL" key.
	 */
	private String email = null;

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		celebrus = new CSAWrapper(this);
		celebrus.startActivity();

		celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_UNKNOWN);

		// getExtras returns null when the intent carries no extras, hence the guard before reading
		// the email.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			email = b.getString("KEY_EMAIL");
		}

		MyScreenTools.defInitForActivity(this);

		String title = getResources().getString(R.string._1_8c_Title);

		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(0xffFFFFFF);
		scroll.setLayoutParams(new FrameLayout.LayoutParams(match, match));
		scroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

		LinearLayout ll = MyScreenTools.createDefaultLayout(this);
		scroll.addView(ll);

		MyScreenTools.createNavbar(this, ll, title);
		MyScreenTools.addSpaceView(ll, match);
		layoutControls(ll);

		setContentView(scroll);
	}

	private void layoutControls(LinearLayout ll) {
		int margin = MyScreenTools.getDefaultXMargin(this);

		String msg = "TEMP";
		msg = String.format(msg, email);

		MyScreenTools.addTextView(ll, msg, 0);

		MyScreenTools.addSpaceView(ll, match, margin);

		String txt = getResources().getString(R.string.Button_Continue);
		proceed = MyScreenTools.createSelectionView(this, this, txt, 0);
		ll.addView(proceed);

		int bcolor = ll.getResources().getColor(R.color.if_light_gray);
		MyScreenTools.addSpaceView(ll, bcolor, 1);

		// Registers this activity as the button's click handler, so any click reaches onClick.
		proceed.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unlike the forgot-password screen, the transitions here play on every pause and resume
		// because nothing is launched from this screen.
		overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		celebrus.stopActivity();
	}

	@Override
	public void onClick(View v) {
		// Closing returns to the forgot-password screen, which then finishes itself after its
		// short delay.
		finish();
	}

}
