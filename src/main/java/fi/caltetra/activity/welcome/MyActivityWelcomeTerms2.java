/*
 * Asks the user to confirm a terms text taken from a string resource; on confirmation it records
 * the acceptance and opens the main screen. onCreate builds a scrollable HTML text area sized to
 * leave room for the separator and the single confirm button, and onClick handles that button.
 * Because setTermsAccepted is stored in MyApplication, MyActivityWelcomeLangSelect.launchNext
 * later skips the terms screens and goes straight to the main screen.
 */
package fi.caltetra.activity.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityCheckAppStatus;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;

public class MyActivityWelcomeTerms2 extends MyActivityCheckAppStatus implements View.OnClickListener {
    private boolean sibling_launched = false;
    CSAWrapper celebrus = null;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The terms text is a string resource, so it follows the resources of the context set up in
     * attachBaseContext, and it is rendered as HTML.
     */
    private String readTermsAndConditions() {
        String msg = getResources().getString(R.string.Message_confirm_terms2);
        return msg;
    }

    protected void onDestroy() {
        super.onDestroy();
        celebrus.stopActivity();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike the previous screens, no navigation event is sent on creation; the consent event
        // is sent from onClick.
        celebrus = new CSAWrapper(this);
        celebrus.startActivity();

        MyScreenTools.defInitForActivity(this);

        Point screen = MyApplication.getInstance().getScreenDimensions();

        String title = getResources().getString(R.string.Title_consent);

        LinearLayout ll = MyScreenTools.createDefaultLayout(this);
        MyScreenTools.createNavbar(this, ll, title);

        int buttonspace = MyScreenTools.getDefaultButtonSpace(this);
        int buttonsize = MyScreenTools.getDefaultButtonHeight(this);
        int navheight = MyScreenTools.getDefaultNavbarHeight(this);

        // Same reservation as on the terms screen: two button spaces, the navbar, the button and
        // one pixel are taken off the screen height.
        int tv_height = screen.y - (buttonspace*2 + navheight + buttonsize + 1);

        String text = readTermsAndConditions();
        MyScreenTools.addScrollableHtmlTextView(this, ll, tv_height, text);

        MyScreenTools.addSeparatorViewNoMargin(ll);
        MyScreenTools.addSpaceView(ll, LayoutParams.MATCH_PARENT);

        int resid = R.string.Button_confirm_terms2;
        MyScreenTools.createButton(this, this, ll, resid);

        setContentView(ll);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (sibling_launched == false) {
            overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (sibling_launched == false) {
            overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
        }
        sibling_launched = false;
    }

    public void onClick(View v) {

        // Set before startActivity so that the pause which follows skips the slide animation.
        sibling_launched = true;
        celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_CONSENT);

        // Acceptance is stored before the main screen starts; NEW_TASK with CLEAR_TASK then
        // removes the welcome screens, so pressing back does not return here.
        MyApplication.getInstance().setTermsAccepted(true);

        Intent intent = new Intent(this, MyActivityMain.class);
        intent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        Bundle b = new Bundle();
        // The main screen receives this extra set to true on every confirmation from this screen.
        b.putBoolean("KEY_INTENT_EXTRA_TUTORIAL_WAS_SHOWN", true);
        intent.putExtras(b);
        startActivity(intent);
    }
}
