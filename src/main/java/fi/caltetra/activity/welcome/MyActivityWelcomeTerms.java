/*
 * Shows the terms as an HTML page chosen from the stored country and language. When the screen is
 * opened from the welcome flow, an agree button is added beneath the page. Pressing the button
 * first checks that fine location permission is granted; if it is not, the permission is
 * requested, and onRequestPermissionsResult re-runs onClick once the user grants it. Only after
 * that does the flow continue to MyActivityWelcomeTerms2. When the settings extra is true, the
 * page fills the screen below the navbar and no button is added.
 */
package fi.caltetra.activity.welcome;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityCheckAppStatus;
import fi.caltetra.activity.MyActivitySettings;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.childgps.MyApplication.MyCountry;
import fi.caltetra.childgps.MyApplication.MyLanguage;

public class MyActivityWelcomeTerms extends MyActivityCheckAppStatus implements View.OnClickListener {
    /**
     * Request code that lets onRequestPermissionsResult recognise the answer to
     * requestGPSPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 312;
    private boolean sibling_launched = false;
    CSAWrapper celebrus = null;
    /**
     * True when opened from settings; it stays false when the intent has no extras.
     */
    private boolean from_settings = false;

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void onDestroy() {
        super.onDestroy();
        celebrus.stopActivity();
    }

    /**
     * Checks run in order and the first match wins. FI with fi gives Terms_fi.html and FI with sv
     * gives Terms_sv_FI.html. nb or nn give their own file in any country, and SV gives
     * Terms_sv.html for any other language. Everything else falls back to Terms_en.html, for
     * example FI with en or NO with en.
     */
    private String resolveHtmlFileName() {
        MyCountry c = MyApplication.getInstance().getCountry();
        MyLanguage lang = MyApplication.getInstance().getLanguage();

        String file = "Terms_en.html";

        if (c == MyCountry.FI && lang == MyLanguage.fi) {
            file = "Terms_fi.html";
        } else if (c == MyCountry.FI && lang == MyLanguage.sv) {
            file = "Terms_sv_FI.html";
        } else if (lang == MyLanguage.nb) {
            file = "Terms_nb.html";
        } else if (lang == MyLanguage.nn) {
            file = "Terms_nn.html";
        } else if (c == MyCountry.SV) {
            file = "Terms_sv.html";
        }
        return file;
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from_settings = extras.getBoolean(MyActivitySettings.KEY_SETTINGS);
        }

        celebrus = new CSAWrapper(this);
        celebrus.startActivity();
        celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_WELCOME_3);

        MyScreenTools.defInitForActivity(this);

        String title = getResources().getString(R.string._1_3_Title);

        LinearLayout ll = MyScreenTools.createDefaultLayout(this);
        MyScreenTools.createNavbar(this, ll, title);

        Point screen = MyApplication.getInstance().getScreenDimensions();

        int buttonspace = MyScreenTools.getDefaultButtonSpace(this);
        int buttonsize = MyScreenTools.getDefaultButtonHeight(this);
        int navheight = MyScreenTools.getDefaultNavbarHeight(this);

        // Height left for the page after two button spaces, the navbar, the button and one more
        // pixel. For example, a 1920 px screen with 40 px spaces, a 150 px navbar and a 120 px
        // button gives 1920 - 351 = 1569.
        int tv_height = screen.y - (buttonspace * 2 + navheight + buttonsize + 1);
        // With no button row to make room for, only the navbar is subtracted.
        if (from_settings) {
            tv_height = screen.y - navheight;
        }

        String htmlfile = resolveHtmlFileName();

        MyScreenTools.addWebView(this, ll, tv_height, htmlfile);

        if (from_settings == false) {
            MyScreenTools.addSeparatorViewNoMargin(ll);
            MyScreenTools.addSpaceView(ll, LayoutParams.MATCH_PARENT);

            int resid = R.string.Button_Agree_Continue;
            MyScreenTools.createButton(this, this, ll, resid);
        }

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
        // The flow continues only with fine location granted; when it is missing, the permission
        // is requested and the click is repeated from onRequestPermissionsResult.
        int gpsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (gpsPermission == PackageManager.PERMISSION_GRANTED) {
            sibling_launched = true;
            celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_TERMS_AND_CONDITIONS);
            Intent intent = new Intent(this, MyActivityWelcomeTerms2.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else {
            requestGPSPermission();
        }
    }

    private void requestGPSPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                MY_PERMISSIONS_REQUEST_FINE_LOCATION);
    }

    /**
     * A denial, or an empty result when the request is cancelled, leaves the user on this screen.
     * A grant replays onClick with a null view, which onClick never reads.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_FINE_LOCATION && grantResults.length > 0){
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                onClick(null);
            }
        }
    }
}
