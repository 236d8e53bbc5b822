/*
 * Builds a scrolling sign-in screen in code whose form switches between login fields and
 * registration fields according to the selector bar's mode. Clicks go through onClick: a
 * selector-bar click rebuilds the form, the forgot link opens password recovery, and the proceed
 * view checks the inputs and starts authenticateThread. That thread calls MyProfileSignIn off the
 * UI thread behind a non-cancelable progress dialog, then hands the result to authenticated on the
 * UI thread. Success stores email and password in the application's user profile and opens
 * MyActivitySignIn2; failure shows an alert. The sibling_launched flag, set by every navigation
 * method, tells onPause and onResume whether to run the slide transitions.
 */
package fi.caltetra.activity.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.profile.net.MyProfileSignIn;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.celebrus.CSAWrapper.CELEBRUS_EVENT;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.views.MyLoginSelectorBar;

import java.net.UnknownHostException;

/**
 User / log in / create account + identify registered
 *
 */
public class MyActivitySignIn extends ActionBarActivity implements View.OnClickListener {
	public final int match = ViewGroup.LayoutParams.MATCH_PARENT;
	public final int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
	public static boolean TEST_MODE = false;

	/**
	 * Built once in onCreate and reused for each authentication attempt; shown before the worker
	 * thread starts and dismissed on the UI thread before the result is handled.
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


	private CSAWrapper celebrus = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		progress = new ProgressDialog(this);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);

		celebrus = new CSAWrapper(this);
		celebrus.startActivity();
		celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_UNKNOWN);		
		
		// activity config defaults
		MyScreenTools.defInitForActivity(this);
		
		String title = getResources().getString(R.string._1_4_Title);
				
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		scroll.setScrollBarStyle(LinearLayout.SCROLLBARS_INSIDE_OVERLAY);
						
		LinearLayout ll = MyScreenTools.createDefaultLayout(this);
		
		scroll.addView(ll);

		// navbar
		MyScreenTools.createNavbar(this, ll, title);				
		
		// content
		MyScreenTools.addSpaceView(ll, Color.WHITE);

		
		// create Sign / Register selector bar
		int navheight = MyScreenTools.getDefaultNavbarHeight(this);
		// The selector bar keeps the current mode, which both layoutControls and onClick read to
		// pick between the login and registration paths.
		bar = MyLoginSelectorBar.createLoginSelector(this, celebrus, navheight+1, ll, 0);
		
		// Separate child layout holding only the form fields, so that switching mode can clear and
		// rebuild it without touching the navbar or the selector bar.
		container = MyScreenTools.createDefaultLayout(this);
		
		layoutControls(container);
		
		ll.addView(container);
		
		setContentView(scroll);
		
		
	}
	

	private void layoutControls(LinearLayout container) {
		// RETURNING gets the login form; any other mode gets the registration form.
		if(bar.getMode() == MyLoginSelectorBar.MODE.RETURNING)
			layoutSignControls(container);
		else
			layoutRegisterControls(container);

	}

	private void layoutRegisterControls(LinearLayout ll){
        int margin = MyScreenTools.getDefaultXMargin(this);

        // Email
        MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
        addEmailFields(ll, margin);

        // Password
        MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
        addPasswordFields(ll, margin);
        // The second addPasswordFields call overwrites passwordview, so the first field is kept
        // here; in registration mode passwordview ends up pointing at the confirmation field.
        firstpasswordview = passwordview;

        // Password again
        MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
        addPasswordFields(ll, margin);
        MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);

		MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
		
		String txt =
				getResources().getString(R.string._1_4_Title);
		proceed = MyScreenTools.createSelectionView(this, this, txt, 0);
		ll.addView(proceed);

		int bcolor = ll.getResources().getColor(R.color.if_light_gray);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
	}

	private void layoutSignControls(LinearLayout ll){
		int margin = MyScreenTools.getDefaultXMargin(this);

        // Email
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
        addEmailFields(ll, margin);

		// Password
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
		addPasswordFields(ll, margin);

		MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
		
		String txt =
				getResources().getString(R.string.Button_login);
		proceed = MyScreenTools.createSelectionView(this, this, txt, 0);
		ll.addView(proceed);

		int bcolor = ll.getResources().getColor(R.color.if_light_gray);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
	
		addForgotField(ll, margin);
	}

	
	private void addForgotField(LinearLayout ll, int margin){
		MyFontAssets.MyFontStyle mfs = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_34;
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin);

		String str_email = getResources().getString(R.string.Button_forgot);
		// The forgot link exists only in the login form, so onClick can reach forgot() only while
		// that form is shown.
		forgotField = MyScreenTools.addTextViewCentered(ll, mfs, str_email, 0);
		forgotField.setOnClickListener(this);

		MyScreenTools.addSpaceView(ll, Color.WHITE, margin/2);
	}	
	
	private void addEmailFields(LinearLayout ll, int margin){
		String str_email = getResources().getString(R.string.Form_Email);
		MyScreenTools.addTextView(ll, str_email, 0);

		// emailview is replaced on every layout pass, so after a mode switch it always refers to
		// the field currently on screen.
		emailview = new EditText(this);		
		emailview.setBackground(null);
		emailview.setGravity(Gravity.START | Gravity.TOP);
		emailview.setInputType(InputType.TYPE_CLASS_TEXT);
		emailview.setMaxLines(1);
		
		LinearLayout.LayoutParams ed_params = new LinearLayout.LayoutParams(
				match,
				wrap);
		ed_params.leftMargin = margin;
		ed_params.rightMargin = margin;
		
		ll.addView(emailview, ed_params);

		if(TEST_MODE)
			emailview.setText("testuser@mailinator.com");

		int bcolor = ll.getResources().getColor(R.color.if_light_gray);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
	}

	
	private void addPasswordFields(LinearLayout ll, int margin){
		String str_email = getResources().getString(R.string.Form_Password);
		MyScreenTools.addTextView(ll, str_email, 0);

		passwordview = new EditText(this);		
		passwordview.setBackground(null);
		passwordview.setGravity(Gravity.START | Gravity.TOP);
		passwordview.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordview.setMaxLines(1);
		
		LinearLayout.LayoutParams ed_params = new LinearLayout.LayoutParams(
				match,
				wrap);
		ed_params.leftMargin = margin;
		ed_params.rightMargin = margin;
		
		ll.addView(passwordview, ed_params);

		if(TEST_MODE)
			passwordview.setText("<TEST_PASSWORD>");

		int bcolor = ll.getResources().getColor(R.color.if_light_gray);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
	}		
	
	protected void onPause() {
		super.onPause();
		// When this screen leaves without having launched one of its own screens, it slides out;
		// sibling launches use FLAG_ACTIVITY_NO_ANIMATION and skip the override.
		if(!sibling_launched)
			overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
	}
	
	protected void onResume() {
		super.onResume();
		if(!sibling_launched)
			overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
		// The flag is cleared on every resume so that a later pause, such as pressing back,
		// animates again.
		sibling_launched = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		celebrus.stopActivity();		
	}

	private boolean sibling_launched = false;
	private MyLoginSelectorBar bar = null;
	private View proceed = null;
	private TextView forgotField = null;
	private LinearLayout container = null;
	private EditText emailview = null;
	private EditText passwordview = null;
	private EditText firstpasswordview = null;
	
	@Override
	public void onClick(View v) {
		// Any click from a MyLoginSelectorBar view counts as a mode change: the old fields are
		// removed and new ones built, which also rebinds emailview, passwordview and proceed.
		if(v instanceof MyLoginSelectorBar){
			container.removeAllViews();
			layoutControls(container);
		}else 
		if(v == forgotField){
			forgot();
		}else 
		if(v == proceed)
		{
			// Mode NEW registers; every other mode signs in, matching the form chosen by
			// layoutControls.
			if(bar.getMode() == MyLoginSelectorBar.MODE.NEW)
				tryRegister();
			else
				tryLogin();
		}	
	}

	
	private boolean isEmpty(String s){
		if(s == null || s.length() == 0)
			return true;

		return false;
	}

	/**
	 * A null signin, which happens when a non-network exception was thrown, takes the failure path
	 * and shows the default message.
	 */
	private void authenticated(MyProfileSignIn signin, boolean register) {
		if(signin != null && signin.isSignedIn()){
			Log.d(getClass().getName(), signin.toString());
			if(register)
				newUserSuccess(signin);
			else
				returningUserSucces(signin);
		}
		else{
			if(register)
				newUserFailed(signin);
			else
				returningUserFailed(signin);
		}	
	}
	
	/**
	 * Must be called on the UI thread because it shows the progress dialog directly; the worker
	 * posts back through runOnUiThread before touching any views.
	 */
	private void authenticateThread(final String email, final String pw, final boolean register){
		progress.show();
		Thread thread;
		thread = new Thread(new Runnable(){
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				MyProfileSignIn signin = null;
				try{
					if(register)
						signin = MyProfileSignIn.createNewUser(email, pw, TEST_MODE);
					else
						signin = MyProfileSignIn.signIn(email, pw, TEST_MODE);
				}catch(Exception e){
					// An UnknownHostException is wrapped in a MyProfileSignIn so the failure alert
					// can take its text from getErrorMessage; any other exception is only printed
					// and leaves signin null.
					if(e instanceof UnknownHostException){
						signin = new MyProfileSignIn(email, pw, e);
					}
					else{
						e.printStackTrace();
					}						
				}
				final MyProfileSignIn result = signin;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						authenticated(result, register);
					}
				});						
			}
			
		});
		thread.start();
	}

	private void tryLogin(){
		// Empty email or password is ignored silently: no request is sent and no message is shown.
		if(emailview != null && passwordview != null){
			// Appending "" turns the Editable text into a String.
			final String email = emailview.getText()+"";
			final String pw = passwordview.getText()+"";
			if(!isEmpty(email) && !isEmpty(pw))
				authenticateThread(email, pw, false);
		}
	}
	
	private void tryRegister(){
		if(emailview != null && passwordview != null){
			final String email = emailview.getText()+"";
			final String pw = passwordview.getText()+"";
			// Two different password entries are ignored like empty input.
			if(!isEmpty(email) && !isEmpty(pw) && pw.equals(firstpasswordview.getText()+""))
				authenticateThread(email, pw, true);
		}
	}
	
	private void newUserSuccess(MyProfileSignIn signin){
		Intent intent = new Intent(this, MyActivitySignIn2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Set before startActivity so the onPause that follows skips the slide transition.
		sibling_launched = true;

		String email = signin.getEmail();
		String password = signin.getPassword();
		// An existing profile is reused and updated; a new one is made only when none is set, and
		// null fields from signin leave the stored values as they are.
		MyUserProfile p = MyApplication.getInstance().getUserProfile();
		if(p == null)
			p = new MyUserProfile();
		
		if(email != null)
			p.setEmail(email);
		if(password != null)
			p.setPassword(password);
		
		MyApplication.getInstance().setUserProfile(p);

		startActivity(intent);	
	}
	
	private void newUserFailed(MyProfileSignIn signin){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				
		String title = "!";
		String message = "Unknown error";
		
		// The HTTP statuses 409 and 422 get a fixed message; any other result uses the signin's
		// own error text. A null signin keeps "Unknown error".
		if(signin != null){
			if(signin.getHttpResult() == 409){				// Http Code 409: Conflict	
				message = "TEMP";
			}
			else if(signin.getHttpResult() == 422){			// 422: Unprocessable Entity
				message = "TEMP";
			}
			else{
				message = signin.getErrorMessage(this);
			}
		}
		
		
		builder1.setTitle(title);
		builder1.setMessage(message);
		builder1.setPositiveButton("OK", null);

		AlertDialog alert11 = builder1.create();
		alert11.show();		
	}

	/**
	 * Does the same profile update and navigation as newUserSuccess, so the next screen gets the
	 * signed-in email either way.
	 */
	private void returningUserSucces(MyProfileSignIn signin){
		Intent intent = new Intent(this, MyActivitySignIn2.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		sibling_launched = true;

		String email = signin.getEmail();
		String password = signin.getPassword();
		MyUserProfile p = MyApplication.getInstance().getUserProfile();
		if(p == null)
			p = new MyUserProfile();
		
		if(email != null)
			p.setEmail(email);
		if(password != null)
			p.setPassword(password);
		
		MyApplication.getInstance().setUserProfile(p);

		startActivity(intent);	
	}
	
	private void returningUserFailed(MyProfileSignIn signin){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				
		String title = "!";
		String message = "Unknown error";
		
		if(signin != null){
			// Only 422 has a fixed message on the login path; 409 falls through to the signin's
			// error text.
			if(signin.getHttpResult() == 422){			// 422: Unprocessable Entity
				message = "TEMP";
			}
			else{
				message = signin.getErrorMessage(this);
			}
		}
		
		
		builder1.setTitle(title);
		builder1.setMessage(message);
		builder1.setPositiveButton("OK", null);

		AlertDialog alert11 = builder1.create();
		alert11.show();		
	}
	
	public void forgot() {
		// Marks the navigation as a sibling launch so onPause skips the slide animation.
		sibling_launched = true;
		Intent intent = new Intent(this, MyActivityForgotPassword.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}	
	
	
	


}
