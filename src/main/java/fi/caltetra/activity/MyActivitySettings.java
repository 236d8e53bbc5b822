/*
 * Builds the settings screen in code as a scrolling vertical list. It holds on/off switches for
 * voice guidance, night mode and 3D map, two radio-style lines choosing the fastest or the
 * shortest car route, and a line that opens the terms screen. Each view that must be found again
 * gets an id from getNewId, and that id is stored in a field. onClick and onCheckedChanged
 * dispatch by comparing the event view's id with those fields, and they write each change straight
 * to persisted settings on MyApplication. onDestroy compares the voice setting with its value at
 * creation and reports whether it changed through the CSAWrapper.
 */
package fi.caltetra.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.routing.SKRouteSettings;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyActivityWelcomeTerms;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.childgps.ScAdvicePlayer;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFontAssets.MyFontStyle;

import java.util.Locale;

public class MyActivitySettings extends MyActivityCheckAppStatus implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final int ID_BASE = 150001;
    public static final int VIEW_ID_NAVI = 150000;

    private static final int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int match = LinearLayout.LayoutParams.MATCH_PARENT;

    /**
     * Static, so the counter is shared by all instances and keeps rising across recreations of
     * this activity. On the first onCreate in a process the ids run: voice 150001, night mode
     * 150002, 3D 150003, fastest 150004, shortest 150005, terms text 150006, terms container
     * 150007.
     */
    private static int id_count = ID_BASE;
    /**
     * Intent extra put as true when the terms screen is opened from here.
     */
    public static String KEY_SETTINGS = "launch_from_settings";

    /**
     * Id of the terms TextView. Clicks on it and on its container (id_terms_line) both open the
     * terms screen.
     */
    private int id_terms_selected = 0;

    private int id_navigation_simu_selected = 0;
    private int id_navigation_real_selected = 0;

    private int id_navigation_switch_voice = 0;
    private int id_navigation_switch_night_mode = 0;
    private int id_navigation_switch_map3d = 0;

    /**
     * Ids of the two radio-line containers. changeImageSelected finds their indicator images
     * through these ids.
     */
    private int id_route_fastest = 0;
    private int id_route_shortest = 0;
    /**
     * True while the terms screen launched from here is in front. It suppresses the slide
     * transitions in onPause and in the next onResume.
     */
    private boolean sibling_launched = false;

    private CSAWrapper celebrus = null;
    /**
     * Mute state when the screen was created. onDestroy compares it with the current state.
     */
    private boolean muted = false;

    private int id_terms_line = 0;

    /**
     * Returns the current counter value and then advances it, so consecutive calls give
     * consecutive ids.
     */
    private int getNewId() {
        int ret = id_count;
        id_count++;
        return ret;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Width is always wrap_content; the right margin keeps the content off the right edge.
     */
    private static RelativeLayout.LayoutParams createRelativeParams(int height, int xmargin) {
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(wrap, height);
        rlp.rightMargin = xmargin;
        return rlp;
    }

    /**
     * The text and its container both use this activity as click listener, so a tap anywhere on
     * the row is handled. id_terms_line is overwritten on every call, so onClick recognises only
     * the container of the last line created.
     */
    public View createMenuLine(int id_view, String label) {
        int xmargin = MyScreenTools.getDefaultXMargin(this);

        RelativeLayout container = new RelativeLayout(this);
        int margin = MyScreenTools.getDefaultButtonSpace(this) / 2;
        container.setPadding(0, margin , 0, margin);

        RelativeLayout.LayoutParams rlp = createRelativeParams(wrap, xmargin);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_36;
        TextView tv = MyScreenTools.createTextView(this, style, label, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(label);
        tv.setId(id_view);
        tv.setOnClickListener(this);

        id_terms_line = getNewId();
        container.setOnClickListener(this);
        container.setId(id_terms_line);
        container.addView(tv, rlp);
        return container;
    }

    /**
     * Static and context-based: it puts the label on the left and a Switch on the right. The
     * switch sends changes only when ctx implements OnCheckedChangeListener.
     */
    public static View createOnOffLine(Context ctx, int id_switch, String label, boolean status, int xmargin) {
        RelativeLayout container = new RelativeLayout(ctx);
        int margin = MyScreenTools.getDefaultButtonSpace(ctx) / 2;
        container.setPadding(0, margin, 0, margin);

        RelativeLayout.LayoutParams rlp = createRelativeParams(wrap, xmargin);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_36;
        TextView tv = MyScreenTools.createTextView(ctx, style, label, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(label);
        container.addView(tv, rlp);

        RelativeLayout.LayoutParams rlp2 = createRelativeParams(wrap, xmargin);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        Switch sw = new Switch(ctx);

        // Sets on/off captions for the fi and nn languages; other languages keep the Switch's
        // default captions.
        if (MyApplication.getInstance().getLanguage() == MyApplication.MyLanguage.fi) {
            sw.setTextOn("Päällä");
            sw.setTextOff("Pois");
        }

        if (MyApplication.getInstance().getLanguage() == MyApplication.MyLanguage.nn) {
            sw.setTextOn("På");
            sw.setTextOff("Av");
        }

        // The state is set before the listener is attached, so this initial value does not fire
        // onCheckedChanged or write back to settings.
        sw.setChecked(status);

        if (ctx instanceof CompoundButton.OnCheckedChangeListener) {
            CompoundButton.OnCheckedChangeListener ccl = (CompoundButton.OnCheckedChangeListener) ctx;
            sw.setOnCheckedChangeListener(ccl);
        }

        sw.setId(id_switch);
        sw.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(sw, rlp2);
        return container;
    }

    /**
     * The platform on/off indicator images serve as the radio mark.
     */
    void setImage(ImageView iv, boolean selected) {
        int res = android.R.drawable.button_onoff_indicator_off;
        if (selected) {
            res = android.R.drawable.button_onoff_indicator_on;
        }
        iv.setImageResource(res);
    }

    /**
     * The container gets no id or listener here; onCreate assigns both. The indicator is the row's
     * only ImageView, and changeImageSelected depends on that.
     */
    public View createRadioLine(String label, int xmargin, boolean selected) {
        RelativeLayout container = new RelativeLayout(this);
        int margin = MyScreenTools.getDefaultButtonSpace(this) / 2;
        container.setPadding(0, margin, 0, margin);

        RelativeLayout.LayoutParams rlp = createRelativeParams(wrap, xmargin);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_36;
        TextView tv = MyScreenTools.createTextView(this, style, label, 0);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(tv, rlp);

        RelativeLayout.LayoutParams rlp2 = createRelativeParams(wrap, xmargin);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp2.addRule(RelativeLayout.CENTER_VERTICAL);

        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImage(iv, selected);

        container.addView(iv, rlp2);
        return container;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        celebrus = new CSAWrapper(this);
        celebrus.startActivity();
        // Reports opening of the settings section as soon as the activity starts.
        celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_SETTINGS);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSupportActionBar().hide();


        ScrollView scroll = new ScrollView(this);
        // Every view is built in code and set as content only at the end of onCreate.
        scroll.setBackgroundColor(Color.WHITE);
        scroll.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        scroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);

        LinearLayout ll = new LinearLayout(this);
        ll.setBackgroundColor(Color.WHITE);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        scroll.addView(ll);

        int xmargin = MyScreenTools.getDefaultXMargin(this);

        String title = getResources().getString(R.string._8_1_Title);
        MyScreenTools.createNavbar(this, ll, title);


        int color_gray = MyFontAssets.getInstance(this).getColor(this, MyFontAssets.MyColor.GRAY);

        boolean mute = MyApplication.getInstance().permanentGetMute();
        boolean nightmode = MyApplication.getInstance().permanentGetNightMode();
        boolean map3dmode = MyApplication.getInstance().permanentGetMap3DMode();

        String str_voice  = getResources().getString(R.string.Settings_voice_navigation);
        String str_nmode  = getResources().getString(R.string.Settings_night_mode);
        String str_3dmode = getResources().getString(R.string.Settings_map_mode);

        // Stored as the baseline for the voice-change report in onDestroy.
        muted = MyApplication.getInstance().permanentGetMute();

        id_navigation_switch_voice = getNewId();
        // The switch shows voice enabled, so it takes the inverse of mute: a stored mute of true
        // shows the switch off.
        View voiceLine = MyActivitySettings.createOnOffLine(this, id_navigation_switch_voice, str_voice, !mute, xmargin);
        ll.addView(voiceLine);
        MyScreenTools.addSpaceView(ll, color_gray, 1);

        id_navigation_switch_night_mode = getNewId();
        View nightModeLine = MyActivitySettings.createOnOffLine(this, id_navigation_switch_night_mode, str_nmode, nightmode, xmargin);
        ll.addView(nightModeLine);
        MyScreenTools.addSpaceView(ll, color_gray, 1);

        id_navigation_switch_map3d = getNewId();
        View map3dLine = MyActivitySettings.createOnOffLine(this, id_navigation_switch_map3d, str_3dmode, map3dmode, xmargin);
        ll.addView(map3dLine);
        MyScreenTools.addSpaceView(ll, color_gray, 1);

        int buttonmargin = MyScreenTools.getDefaultButtonSpace(this);
        MyScreenTools.addSpaceView(ll, Color.WHITE, buttonmargin);

        MyFontStyle style = MyFontStyle.GARAGE_BOLD_48;
        String str_profile = getResources().getString(R.string.Settings_route_profile);
        if (str_profile != null) {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale; the null
            // check only guards the call.
            str_profile = str_profile.toUpperCase(Locale.ENGLISH);
        }

        TextView title_location = MyScreenTools.createTextView(this, style, str_profile, 0);
        ll.addView(title_location);

        MyScreenTools.addSpaceView(ll, Color.WHITE, buttonmargin/2);
        MyScreenTools.addSpaceView(ll, color_gray, 1);

        SKRouteSettings.SKRouteMode mode = MyApplication.getInstance().permanentGetCurrentRoutePref();
        boolean bfastest = false;
        boolean bshortest = false;

        // Only CAR_SHORTEST selects the shortest line; any other stored mode, including null,
        // marks fastest as selected.
        if (mode == SKRouteSettings.SKRouteMode.CAR_SHORTEST) {
            bshortest = true;
        } else {
            bfastest = true;
        }

        String str_shortest = getResources().getString(R.string.Settings_route_shortest);
        String str_fastest = getResources().getString(R.string.Settings_route_fastest);

        View fastest = createRadioLine(str_fastest, xmargin, bfastest);
        // The id is set on the container and read back so that onClick can match taps on the row.
        fastest.setId(getNewId());
        id_route_fastest = fastest.getId();
        fastest.setOnClickListener(this);
        ll.addView(fastest);
        MyScreenTools.addSpaceView(ll, color_gray, 1);

        View shortest = createRadioLine(str_shortest, xmargin, bshortest);
        shortest.setId(getNewId());
        id_route_shortest = shortest.getId();
        shortest.setOnClickListener(this);
        ll.addView(shortest);
        MyScreenTools.addSpaceView(ll, color_gray, 1);

        MyScreenTools.addSpaceView(ll, Color.WHITE);
        MyScreenTools.addSpaceView(ll, Color.WHITE);
        MyScreenTools.addSpaceView(ll, color_gray, 1);

        {
            // The TextView gets id_terms_selected here, while createMenuLine gives the container
            // id_terms_line.
            id_terms_selected = getNewId();
            String str_terms = getResources().getString(R.string._1_6_Account_T_C_content);
            View tandc = createMenuLine(id_terms_selected, str_terms);
            ll.addView(tandc);
            MyScreenTools.addSpaceView(ll, color_gray, 1);
        }
        setContentView(scroll);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Slide animations are skipped when the pause comes from opening the terms screen, which
        // is launched with FLAG_ACTIVITY_NO_ANIMATION.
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
        // Reset after the return from the terms screen, so later pauses and resumes animate again.
        sibling_launched = false;
    }

    @Override
    protected void onDestroy() {
        // Reads the persisted mute again. Only a net change since creation is reported: for
        // example, muted false at start and voice switched off gives current true, so
        // VOICES_DISABLED is sent.
        boolean current_muted = MyApplication.getInstance().permanentGetMute();

        if (muted != current_muted) {
            if (current_muted) {
                celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_SETTINGS_VOICES_DISABLED);
            } else {
                celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_SETTINGS_VOICES_ENABLED);
            }
        }

        super.onDestroy();

        // Stopped after the possible voice event, so that event is still sent through the wrapper.
        celebrus.stopActivity();
    }

    /**
     * Persists the navigation type on the application object.
     */
    void setNavigationMode(SKNavigationSettings.SKNavigationType type) {
        MyApplication app = MyApplication.getInstance();
        app.permanentSetNavigationType(type);
    }

    /**
     * Sets every ImageView child of the view with the given id to the on or off indicator. It does
     * nothing if the view is missing or is not a ViewGroup.
     */
    private void changeImageSelected(int id, boolean selected) {
        View v = findViewById(id);
        if (v != null && v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            int count = g.getChildCount();

            for (int i = 0 ; i < count; i++) {
                View child = g.getChildAt(i);
                 if (child instanceof ImageView) {
                     ImageView iv = (ImageView) child;
                     setImage(iv, selected);
                 }
            }
        }
    }

    @Override
    public void onClick(View v) {
        MyApplication app = MyApplication.getInstance();

        // Checked separately from the chain below, because either the text or its container can be
        // the tapped view. The terms screen is told it was opened from settings.
        if (v.getId() == id_terms_selected || v.getId() == id_terms_line) {
            sibling_launched = true;
            celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_TERMS_AND_CONDITIONS);
            Intent intent = new Intent(this, MyActivityWelcomeTerms.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra(MyActivitySettings.KEY_SETTINGS, true);
            startActivity(intent);
        }

        if (v.getId() == id_navigation_simu_selected) {
            setNavigationMode(SKNavigationSettings.SKNavigationType.SIMULATION);
            changeImageSelected(id_navigation_simu_selected, true);
            changeImageSelected(id_navigation_real_selected, false);

        } else if (v.getId() == id_navigation_real_selected) {
            setNavigationMode(SKNavigationSettings.SKNavigationType.REAL);
            changeImageSelected(id_navigation_simu_selected, false);
            changeImageSelected(id_navigation_real_selected, true);

        } else if (v.getId() == id_route_fastest) {
            changeImageSelected(id_route_fastest, true);
            changeImageSelected(id_route_shortest, false);
            app.permanentSetCurrentRoutePref(SKRouteSettings.SKRouteMode.CAR_FASTEST);

        } else if (v.getId() == id_route_shortest) {
            changeImageSelected(id_route_fastest, false);
            changeImageSelected(id_route_shortest, true);
            app.permanentSetCurrentRoutePref(SKRouteSettings.SKRouteMode.CAR_SHORTEST);

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == id_navigation_switch_voice) {
            // The switch means voice on, so mute is stored inverted. ScAdvicePlayer is also muted
            // or unmuted so that the change takes effect at once.
            MyApplication.getInstance().permanentSetMute(!isChecked);
            if (isChecked) {
                ScAdvicePlayer.getInstance().disableMute();
            } else {
                ScAdvicePlayer.getInstance().enableMute();
            }
        } else if(buttonView.getId() == id_navigation_switch_night_mode) {
            // Night mode and 3D map are only persisted here.
            MyApplication.getInstance().permanentSetapNightMode(isChecked);

        } else if(buttonView.getId() == id_navigation_switch_map3d) {
            MyApplication.getInstance().permanentSetMap3D(isChecked);
        }
    }
}
