/*
 * Forgot-password screen: builds a scrolling form in code with guidance text, an email field and a
 * send button, and tracks the screen with the analytics wrapper from creation to destruction.
 * Pressing send runs the reset request on a background thread while a progress dialog is shown.
 * Back on the UI thread, it opens the confirmation screen on HTTP 200 or shows an error dialog
 * otherwise. sibling_launched ties the lifecycle calls together: it is set when the confirmation
 * screen starts, stops onPause from playing the slide transition, and makes the next onResume
 * close this screen after a short delay.
 */
package fi.caltetra.activity.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import fi.caltetra.R;
import fi.caltetra.activity.profile.net.MyProfileSignIn;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;

import java.io.IOException;

import org.json.JSONException;

public class MyActivityForgotPassword extends ActionBarActivity implements View.OnClickListener {

	public final int match = FrameLayout.LayoutParams.MATCH_PARENT;

	public final int wrap = FrameLayout.LayoutParams.WRAP_CONTENT;

	private CSAWrapper celebrus = null;

	private View proceed = null;

	/**
	 * Read by sendEmail. It is created in addEmailFields, so it stays null until onCreate has laid
	 * out the form.
	 */
	private EditText editview = null;

	/**
	 * Created in onCreate so that sendEmail can show it and the worker's UI callback can dismiss
	 * it.
	 */
	private ProgressDialog progress = null;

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
		// Tracking starts here and is stopped in onDestroy, so the two calls stay paired for each
		// instance.
		celebrus.startActivity();

		progress = new ProgressDialog(MyActivityForgotPassword.this);

		celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_UNKNOWN);

		MyScreenTools.defInitForActivity(this);

		String title = getResources().getString(R.string._1_8b_Title);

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
		// Spacing pattern: half a margin above and below the guidance, and a full margin between
		// the email field and the button.
		MyScreenTools.addSpaceView(ll, match, margin/2);

		String guidance = this.getResources().getString(R.string._1_8b_Guidance);
		MyScreenTools.addTextView(ll, guidance, 0);
		MyScreenTools.addSpaceView(ll, match, margin/2);

		addEmailFields(ll, margin);
		MyScreenTools.addSpaceView(ll, match, margin);

		String txt = getResources().getString(R.string.Button_Send_verification);
		// This activity is passed as the listener, so clicks reach onClick, which sends without
		// checking which view was clicked.
		proceed = MyScreenTools.createSelectionView(this, this, txt, 0);
		ll.addView(proceed);

		int bcolor = ll.getResources().getColor(R.color.if_light_gray);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
	}

	private void addEmailFields(LinearLayout ll, int margin) {
		String str_email = getResources().getString(R.string.Form_Email);
		MyScreenTools.addTextView(ll, str_email, 0);

		editview = new EditText(this);
		// With no background drawn, the one-pixel light-gray space view added below acts as the
		// field's underline.
		editview.setBackground(null);
		editview.setGravity(Gravity.TOP | Gravity.START);
		editview.setInputType(InputType.TYPE_CLASS_TEXT);
		editview.setMaxLines(1);

		LinearLayout.LayoutParams ed_params = new LinearLayout.LayoutParams(match, wrap);
		ed_params.leftMargin = margin;
		ed_params.rightMargin = margin;
		ll.addView(editview, ed_params);

		int bcolor = ll.getResources().getColor(R.color.if_light_gray);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
	}

	/**
	 * True from launching the confirmation screen until the next onResume resets it.
	 */
	private boolean sibling_launched = false;

	@Override
	protected void onPause() {
		super.onPause();
		// The slide-out animation is skipped when leaving for the confirmation screen, which is
		// started with FLAG_ACTIVITY_NO_ANIMATION.
		if (!sibling_launched) {
			overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
		}
	}

	private void finishAfterBreak() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				try {
					// A 500 ms pause before closing. finish is then posted back to the UI thread
					// instead of being called from this worker.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MyActivityForgotPassword.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!sibling_launched) {
			overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
		}
		else {
			// Returning from the confirmation screen closes this screen after the delay, so the
			// user ends up on whatever screen opened the form.
			finishAfterBreak();
		}
		// Cleared so that later pauses and resumes play the normal transitions.
		sibling_launched = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		celebrus.stopActivity();
	}

	@Override
	public void onClick(View v) {
		sendEmail();
	}

	private void mailSendSuccess(String email) {

		// Must be set before startActivity, because this activity's onPause runs as the new screen
		// comes up.
		sibling_launched = true;

		Intent intent = new Intent(this, MyActivityPasswordRevoked.class);

		Bundle b = new Bundle();
		// The key must match the one MyActivityPasswordRevoked reads in its onCreate.
		b.putString("KEY_EMAIL", email);
		intent.putExtras(b);

		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	private void mailSendFailed(MyProfileSignIn result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// These defaults are shown when no result object is passed in.
		String title = "Error";
		String message = "Unknown error";
		if (result != null) {
			int UNPROCESSABLE_ENTITY = 422;
			// HTTP 422 shows a fixed text. Any other status uses the message the result object
			// builds itself.
			if(result.getHttpResult() == UNPROCESSABLE_ENTITY){
				message = "TEMP";
			}
			else {
				message = result.getErrorMessage(this);
			}
		}

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void sendEmail() {
		if (editview != null) {
			// Concatenating with an empty string turns the Editable into a non-null String, so
			// only the length check matters. Whitespace-only input is still sent.
			final String email = "" + editview.getText();
			if (email == null || email.length() == 0) {
				return;
			}

			// Shown before the worker starts and dismissed in the UI callback on both the success
			// and the failure path.
			progress.show();

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

					// The network call runs off the UI thread. sendEmailInternal turns exceptions
					// into a result object instead of returning null.
					final MyProfileSignIn result = sendEmailInternal(email);

					MyActivityForgotPassword.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progress.dismiss();
							// Only an exact 200 counts as success, so every other status,
							// including other 2xx codes, goes to the error dialog.
							if(result.getHttpResult() == 200){
								mailSendSuccess(email);
							}
							else {
								mailSendFailed(result);
							}
						}
					});
				}
			});
			thread.start();
		}
	}

	private MyProfileSignIn sendEmailInternal(final String email) {
		MyProfileSignIn result;

		try {
			// The test-mode flag is taken from the sign-in screen, so both screens use the same
			// mode.
			result = MyProfileSignIn.resetPassword(email, MyActivitySignIn.TEST_MODE);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			// IO and JSON errors are wrapped in a result that carries the exception, so the UI
			// callback always gets an object to check.
			result = new MyProfileSignIn(email, "", e);
		}
		return result;
	}

}
