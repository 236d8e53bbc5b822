/*
 * Shows and edits the user's profile as a scrolling form, then saves it back to the application
 * when the activity is destroyed. onCreate takes the stored profile, or a fresh one if none
 * exists, applies any email and password from the intent extras, and passes it to mylayout.
 * mylayout builds the labelled fields and two permission switches and keeps the edit fields in
 * instance fields. On destroy, buildUserProfile reads those fields and the switches back into a
 * profile. Only when that profile differs from the stored one, or none was stored, does
 * requireSync log it and store it.
 */
package fi.caltetra.activity.profile;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivitySettings;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;

public class MyActivityUserProfile extends ActionBarActivity
{
	public final int match = LinearLayout.LayoutParams.MATCH_PARENT;
	public final int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * Intent extra keys read in onCreate: a boolean that hides the name, phone and address fields,
	 * and an email and password that override the stored profile values.
	 */
	public static final String KEY_SIGN_MODE = "KEY_SIGN_MODE";
	public static final String KEY_EMAIL = "KEY_EMAIL";
	public static final String KEY_PASSWORD = "KEY_PASSWORD";
	private CSAWrapper celebrus = null;
	/**
	 * Ids handed to createOnOffLine for the two permission switches; buildUserProfile finds the
	 * switches by these same ids, so they must stay unique within this screen's views.
	 */
	public static int id_switch_market = 91222;
	public static int id_switch_rd = 91223;
	/**
	 * Checked in onPause and onResume to choose the slide animation, and cleared at the end of
	 * each onResume.
	 */
	private boolean sibling_launched = false;
	private boolean sign_mode = false;
	private String email = null;
	private String password = null;
	/**
	 * Set by mylayout; name, phone and both address fields stay null in sign mode, which is how
	 * buildUserProfile knows to keep their stored values.
	 */
	private EditText edit_name = null;
	private EditText edit_email = null;
	private EditText edit_phone = null;
	private EditText edit_addr_home = null;
	private EditText edit_addr_work = null;
	private EditText edit_password = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		celebrus = new CSAWrapper(this);
		celebrus.startActivity();
		celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_UNKNOWN);
		MyScreenTools.defInitForActivity(this);
		String title = getResources().getString(R.string.Menu_My_Profile);
		ScrollView scroll = new ScrollView(this);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		scroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		LinearLayout ll = MyScreenTools.createDefaultLayout(this);
		scroll.addView(ll);
		MyScreenTools.createNavbar(this, ll, title);
		// Extras are optional; with none, sign mode stays false and the stored profile is shown as
		// it is.
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			sign_mode = b.getBoolean(KEY_SIGN_MODE);
			email = b.getString(KEY_EMAIL);
			password = b.getString(KEY_PASSWORD);
		}
		// extras override the stored email and password
		MyUserProfile p = MyApplication.getInstance().getUserProfile();
		// With no application profile the form starts from an empty MyUserProfile.
		if (p==null)
			p = new MyUserProfile();
		if (email!=null)
			p.setEmail(email);
		if (password!=null)
			p.setPassword(password);
		// The form is filled before it is shown, and its edit fields are read back when the
		// activity is destroyed.
		mylayout(ll, p);
		setContentView(scroll);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Saving happens here on destroy, so edits are kept however the screen is left; this
		// screen has no separate save action.
		buildUserProfile();
	}

	private void buildUserProfile()
	{
		// Fields not shown, as in sign mode, keep their stored values.
		MyUserProfile p = MyApplication.getInstance().getUserProfile();
		if (p==null)
			p = new MyUserProfile();
		if (edit_name!=null)
			p.setName("" + edit_name.getText());
		// Email and password need no null check because mylayout creates both fields in every
		// mode; the empty-string concatenation turns the Editable into a String.
		p.setEmail("" + edit_email.getText());
		if (edit_phone!=null)
			p.setPhone("" + edit_phone.getText());
		if (edit_addr_home!=null)
			p.setHome_address("" + edit_addr_home.getText());
		if (edit_addr_work!=null)
			p.setWork_address("" + edit_addr_work.getText());
		p.setPassword("" + edit_password.getText());
		// If a switch is not found, its flag keeps the stored value.
		Switch sw = (Switch) findViewById(id_switch_market);
		if (sw!=null)
			p.setAllow_emails(sw.isChecked());
		sw = (Switch) findViewById(id_switch_rd);
		if (sw!=null)
			p.setAllow_data_gather(sw.isChecked());
		MyUserProfile oldprofile = MyApplication.getInstance().getUserProfile();
		// A profile is handed to requireSync only if it is the first one or differs by
		// MyUserProfile.equals; an unchanged profile is left alone.
		if (oldprofile ==null || !oldprofile.equals(p))
			requireSync(p, oldprofile);
	}

	/**
	 * Logs the new profile, and the old one when it exists, and replaces the application copy.
	 */
	private void requireSync(MyUserProfile p, MyUserProfile oldprofile)
	{
		if (oldprofile==null)
		{
			Log.i(this.getClass().getName(), "New profile = "+p.toString());
		} else
		{
			Log.i(this.getClass().getName(), "New profile = "+p.toString());
			Log.i(this.getClass().getName(), "Old profile was = "+oldprofile.toString());
		}
		MyApplication.getInstance().setUserProfile(p);
	}

	/**
	 * Builds the form into ll. Each field is a white spacer, a label, another spacer, a one-line
	 * edit text prefilled from p, a spacer, and then a gray divider one pixel high. Spacers are
	 * half the default side margin, so a 32-pixel margin gives 16-pixel gaps.
	 */
	void mylayout(LinearLayout ll, MyUserProfile p)
	{
		if (p==null) p = new MyUserProfile();
		int xmargin = MyScreenTools.getDefaultXMargin(this);
		int margin2 = xmargin/2;
		int bcolor = ll.getResources().getColor(R.color.if_light_gray);
		String hint = null;
		Resources r = this.getResources();
		// Sign mode skips the name here and the phone and addresses below, leaving only email,
		// password and the two switches.
		if (!sign_mode)
		{
			MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
				MyScreenTools.addTextView(ll, r.getString(R.string.Form_Name), 0);
				MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
				hint = getResources().getString(R.string.Form_Name_Shadow);
				edit_name = MyScreenTools.addEditTextOneLiner(ll, hint, p.getName(), 0);
				MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
			MyScreenTools.addSpaceView(ll, bcolor, 1);
		}
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
			MyScreenTools.addTextView(ll, r.getString(R.string.Form_Email), 0);
			MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
			hint = getResources().getString(R.string.Form_Email_shadow);
			edit_email = MyScreenTools.addEditTextOneLiner(ll, hint, p.getEmail(), 0);
			MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
		if (!sign_mode)
		{
			MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
				MyScreenTools.addTextView(ll, r.getString(R.string.Form_Phone), 0);
				MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
				hint = getResources().getString(R.string.Form_Phone_shadow);
				edit_phone = MyScreenTools.addEditTextOneLiner(ll, hint, p.getPhone(), 0);
				MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
			MyScreenTools.addSpaceView(ll, bcolor, 1);
			MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
				MyScreenTools.addTextView(ll, r.getString(R.string.Form_home), 0);
				MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
				hint = getResources().getString(R.string.Form_home_shadow);
				edit_addr_home = MyScreenTools.addEditTextOneLiner(ll, hint, p.getHome_address(), 0);
				MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
			MyScreenTools.addSpaceView(ll, bcolor, 1);
			MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
				MyScreenTools.addTextView(ll, r.getString(R.string.Form_work), 0);
				MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
				hint = getResources().getString(R.string.Form_work_shadow);
				edit_addr_work = MyScreenTools.addEditTextOneLiner(ll, hint, p.getWork_address(), 0);
				MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
			MyScreenTools.addSpaceView(ll, bcolor, 1);
		}
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
			MyScreenTools.addTextView(ll, r.getString(R.string.Form_Password), 0);
			MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
			// The password field has no hint and uses masked text input.
			edit_password = MyScreenTools.addEditTextOneLiner(ll, "", p.getPassword(), 0);
			edit_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
		// Both switches start from the profile's stored permission flags.
		boolean enabled = p.isAllow_emails();
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
		View v = MyActivitySettings.createOnOffLine(this, id_switch_market, r.getString(R.string.Form_Marketing_permission), enabled, xmargin);
		ll.addView(v);
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
		enabled = p.isAllow_data_gather();
		v = MyActivitySettings.createOnOffLine(this, id_switch_rd, r.getString(R.string.Form_Research_permission), enabled, xmargin);
		ll.addView(v);
		MyScreenTools.addSpaceView(ll, Color.WHITE, margin2);
		MyScreenTools.addSpaceView(ll, bcolor, 1);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Slides out to the right on leaving unless sibling_launched is set.
		if (!sibling_launched)
			overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		{
			if (!sibling_launched)
				overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
		}
		// Reset so that the next pause uses the exit animation again.
		sibling_launched = false;
	}

}
