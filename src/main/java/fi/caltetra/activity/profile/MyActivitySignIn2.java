/*
 * Shows the step after sign-in: a message filled in with the email that MyActivitySignIn stored in
 * the user profile, above an indeterminate spinner. A yes/no dialog opens at once. Either answer
 * starts a background wait of three seconds, after which yes runs success and no runs failure.
 * success sets the consent flags on the profile and starts MyActivityMain as a new task. failure
 * asks again, where yes repeats the dialog and no finishes the activity.
 */
package fi.caltetra.activity.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.celebrus.CSAWrapper.CELEBRUS_EVENT;
import fi.caltetra.childgps.MyApplication;

/**
 User / log in / create account + identify registered
 *
 */
public class MyActivitySignIn2 extends ActionBarActivity {
	public final int match = ViewGroup.LayoutParams.MATCH_PARENT;
	public final int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		celebrus = new CSAWrapper(this);
		celebrus.startActivity();
		celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_UNKNOWN);		
		
		// activity config defaults
		MyScreenTools.defInitForActivity(this);
		
		String title = getResources().getString(R.string._1_8d_Title);
				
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
		
		String msg = getResources().getString(R.string._1_8d_Content);
		MyUserProfile p = MyApplication.getInstance().getUserProfile();

		if(p == null)
			Log.e(getClass().getName(), "User profile not set!");
		else{
			String TAG = "FIRSTNAME_HERE";
			try{
				msg = msg.replace(TAG, "%s");
				// If format throws, msg keeps the value from the replace step, with %s in place of
				// the token, and that text is shown.
				msg = String.format(msg, p.getEmail());
			}catch(Exception e){
				Log.e(getClass().getName(), "Missing tag "+TAG);
				e.printStackTrace();
			}
		}
		
		MyScreenTools.addTextView(ll, msg, 0);
				
		MyScreenTools.addSpaceView(ll, Color.WHITE);
		
		addProgress(ll);
		
		setContentView(scroll);
		
		// Called only after setContentView, so the dialog appears over the finished layout.
		askForSuccess();
	}
	



	private CSAWrapper celebrus = null;

	void addProgress(LinearLayout ll){
		ProgressBar bar = new ProgressBar(ll.getContext(),null,android.R.attr.progressBarStyleLarge);
		bar.setIndeterminate(true);
		bar.setVisibility(ProgressBar.VISIBLE);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match,wrap);
		ll.addView(bar, params);
	}	
	
	
	protected void onPause() {
		super.onPause();
		if(!sibling_launched)
			overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
	}
	
	protected void onResume() {
		super.onResume();
		if(!sibling_launched)
			overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
		sibling_launched = false;
	}

	/**
	 * Same handling as in MyActivitySignIn: set by nothing in this class, so pauses and resumes
	 * here always run the slide transitions.
	 */
	private boolean sibling_launched = false;

	
	/**
	 * The argument is the answer chosen in askForSuccess. The 3000 ms sleep runs on a background
	 * thread, and the result is posted to the UI thread because both outcomes open dialogs or
	 * activities.
	 */
	private void simulateSync(final boolean success){
		Thread thread;
		thread = new Thread(new Runnable(){
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// Being interrupted only cuts the wait short; the chosen outcome is still
					// posted.
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(success)
							success();
						else
							failure();
						
					}
				});						
			}
			
		});
		thread.start();
	}
	
	private void success(){
		MyUserProfile p = MyApplication.getInstance().getUserProfile();
		// As in the sign-in screen, a missing profile is replaced by a new one so the flags can
		// still be stored.
		if(p == null)
			p = new MyUserProfile();
		p.setAllow_data_gather(true);
		p.setAllow_emails(true);
		MyApplication.getInstance().setUserProfile(p);			
		
		Intent intent = new Intent(this, MyActivityMain.class);
		// NEW_TASK with CLEAR_TASK removes the sign-in screens from the back stack, so back from
		// the main screen does not return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);		
	}
	
	private void failure(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		
		String title = getResources().getString(android.R.string.dialog_alert_title);	
		String message = "TEMP";
		
		builder1.setTitle(title);
		builder1.setMessage(message);
		builder1.setCancelable(true);
				
		builder1.setPositiveButton(
			R.string.Confirm_Yes,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Yes goes back to askForSuccess and the first dialog, so the user can loop
					// through the wait as many times as they choose.
					askForSuccess();
				}
			});
		builder1.setNegativeButton(
				R.string.Confirm_No,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// No ends this screen and returns to whatever is below it in the back
						// stack.
						MyActivitySignIn2.this.finish();
					}
			});

		
		AlertDialog alert11 = builder1.create();
		alert11.show();		
		
	}
	
	private void askForSuccess(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
				
		String title = getResources().getString(android.R.string.dialog_alert_title);	
		String message = "TEMP";
		
		builder1.setTitle(title);
		builder1.setMessage(message);
		builder1.setCancelable(true);
				
		builder1.setPositiveButton(
			R.string.Confirm_Yes,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					simulateSync(true);
				}
			});
		builder1.setNegativeButton(
				R.string.Confirm_No,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						simulateSync(false);
					}
			});


		AlertDialog alert11 = builder1.create();
		alert11.show();		
		
	}

}
