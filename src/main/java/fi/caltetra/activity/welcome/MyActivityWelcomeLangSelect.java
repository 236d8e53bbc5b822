/*
 * Lets the user pick a country and then one of the languages offered for it, then stores both in
 * MyApplication and moves on. onCreate builds the layout in code: the country view from
 * addCountryFlagView, then four language rows that stay hidden until countrySelected shows the
 * rows for the chosen country. Tapping a language row runs onClick, which sets the language field
 * and calls launchNext. launchNext saves both choices and opens the terms screen, or the main
 * screen once terms are accepted. The sibling_launched flag is shared by onPause, onResume and
 * launchNext to decide when the slide transitions play.
 */
package fi.caltetra.activity.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityCheckAppStatus;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.childgps.MyApplication.MyCountry;
import fi.caltetra.childgps.MyApplication.MyLanguage;
import fi.caltetra.views.MySelectCountryView;

public class MyActivityWelcomeLangSelect extends MyActivityCheckAppStatus implements View.OnClickListener {
    /**
     * Fixed ids given to the language rows so that findViewById and onClick can tell them apart;
     * they must not clash with other view ids in the layout.
     */
    public static final int  VIEW_ID_NAVI = 50000;
    public static final int  VIEW_ID_Finnish = 50001;
    public static final int  VIEW_ID_Swedish = 50002;
    public static final int  VIEW_ID_BokmolNorsk = 50003;
    public static final int  VIEW_ID_NewNorsk = 50004;

    private static final int match = LayoutParams.MATCH_PARENT;

    /**
     * Defaults that are kept if launchNext runs before anything is picked; country is overwritten
     * only by countrySelected and language only by onClick.
     */
    private MyCountry country = MyCountry.US;
    private MyLanguage language = MyLanguage.en;

    CSAWrapper celebrus = null;
    /**
     * Values read in onCreate, so that launchNext can report only the choices that actually
     * changed.
     */
    MyCountry initCountry = null;
    MyLanguage initLanguage = null;
    TextView preferred = null;
    View theline = null;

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
     * Adds the country picker to ll at the picker's icon height, with side margins. When single is
     * true, the picker is built around the country already stored in MyApplication, and that
     * country is returned so onCreate can preselect it. Otherwise a picker without a fixed country
     * is built and null is returned.
     */
    private MyCountry addCountryFlagView(LinearLayout ll, int color, boolean single) {
        int margin = MyScreenTools.getDefaultXMargin(this);
        MyCountry select = null;

        MySelectCountryView select3 = null;
        if (single) {
             select = MyApplication.getInstance().getCountry();
             select3 = new MySelectCountryView(this, this, select);
        }
        else {
            select3 = new MySelectCountryView(this, this);
        }
        select3.setBackgroundColor(color);
        select3.setPadding(margin, 0, margin, 0);
        int h = select3.getIconHeight();

        LinearLayout.LayoutParams s_params = new LayoutParams(LayoutParams.MATCH_PARENT, h);
        s_params.leftMargin = margin;
        s_params.rightMargin = margin;
        ll.addView(select3, s_params);

        return select;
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

        int margin = MyScreenTools.getDefaultXMargin(this);

        initCountry = MyApplication.getInstance().getCountry();
        initLanguage = MyApplication.getInstance().getLanguage();

        celebrus = new CSAWrapper(this);
        celebrus.startActivity();
        celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_WELCOME_2);

        // onlylang stays false unless the starting intent carries the lang-change extra set to
        // true; it decides whether the stored country is preselected.
        boolean onlylang = false;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            onlylang = b.getBoolean("KEY_INTENT_EXTRA_LANG_CHANGE_MODE");
        }

        // Here is UI creations.
        MyScreenTools.defInitForActivity(this);

        LinearLayout ll = MyScreenTools.createDefaultLayout(this);

        String title = getResources().getString(R.string._1_2_Title);
        MyScreenTools.createNavbar(this, ll, title);

        MyScreenTools.addSpaceView(ll, LayoutParams.MATCH_PARENT, margin);


        String text = getResources().getString(R.string._1_2_Guidance);
        MyScreenTools.addTextView(ll, text, 0);
        MyScreenTools.addSpaceView(ll, LayoutParams.MATCH_PARENT, margin);

        // This local shadows the country field, which changes only through countrySelected; it is
        // non-null only in lang-change mode with a stored country.
        MyCountry country = addCountryFlagView(ll, Color.WHITE, onlylang);

        MyScreenTools.addSpaceView(ll, LayoutParams.MATCH_PARENT, margin);

        String pref = getResources().getString(R.string.Message_preferred_language);
        preferred = MyScreenTools.addTextView(ll, pref, 0);

        MyScreenTools.addSpaceView(ll, LayoutParams.MATCH_PARENT, margin/2);


        String fin = getResources().getString(R.string.Lang_Finnish);
        String sve = getResources().getString(R.string.Lang_Swedish_Sweden);
        String nb =  getResources().getString(R.string.Lang_Old_Norwegian);
        String nn =  getResources().getString(R.string.Lang_New_Norwegian);

        View fi = MyScreenTools.createSelectionView(this, this, fin, VIEW_ID_Finnish);
        ll.addView(fi);
        View sv = MyScreenTools.createSelectionView(this, this, sve, VIEW_ID_Swedish);
        ll.addView(sv);
        View vnb = MyScreenTools.createSelectionView(this, this, nb, VIEW_ID_BokmolNorsk);
        ll.addView(vnb);
        View vnn = MyScreenTools.createSelectionView(this, this, nn, VIEW_ID_NewNorsk);
        ll.addView(vnn);

        // A one-pixel light gray line closes the list; it is hidden and shown together with the
        // preferred-language label.
        int bcolor = ll.getResources().getColor(R.color.if_light_gray);
        theline = MyScreenTools.addSpaceView(ll, bcolor, 1);

        setContentView(ll);

        // Must run after setContentView, because setVisibleBySelection finds the rows through
        // findViewById; before the layout is attached that lookup returns null and the rows would
        // stay visible.
        setLangsVisibility(false, false, false, false);

        // Preselection example: a stored FI maps to the picker's FI id, and countrySelected then
        // sets the field to FI and shows the Finnish and Swedish rows.
        if (country != null) {
            int id = MySelectCountryView.mapCountryToId(country);
            countrySelected(id);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // sibling_launched is true from launchNext until the next onResume, so the slide-out
        // animation is skipped when moving forward and played otherwise.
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
        // Reset here so that the next pause not caused by launchNext gets the slide animation
        // again.
        sibling_launched = false;
    }

    private boolean sibling_launched = false;

    /**
     * Any other view id leaves language unchanged but still calls launchNext. In that case the
     * saved language is the previous pick, or en if nothing was picked.
     */
    public void onClick(View v) {

        int viewid = v.getId();

        if (viewid == VIEW_ID_Finnish) {
            language = MyLanguage.fi;
        }
        else if (viewid == VIEW_ID_Swedish) {
            language = MyLanguage.sv;
        }
        else if (viewid == VIEW_ID_NewNorsk) {
            language = MyLanguage.nn;
        }
        else if (viewid == VIEW_ID_BokmolNorsk) {
            language = MyLanguage.nb;
        }

        // Emulate OK button click but in this case I have the selection there ok.
        launchNext();
    }

    private void launchNext() {
        // Set before startActivity so that the onPause which follows skips the slide animation.
        sibling_launched = true;

        MyApplication.getInstance().setLanguage(language);
        MyApplication.getInstance().setCountry(country);

        // An event is sent only for a value that differs from the one read in onCreate, so
        // re-picking the same country and language sends neither event.
        if (country != initCountry) {
            celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_COUNTRY_SELECTION);
        }

        if (language != initLanguage) {
            celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_LANGUAGE_SELECTION);
        }

        Intent intent = null;

        // Once terms are accepted (MyActivityWelcomeTerms2 sets this), the main screen opens in a
        // fresh task, which clears these welcome screens from the back stack; otherwise the flow
        // continues to the terms screen.
        if (MyApplication.getInstance().isTermsAccepted()) {
            intent = new Intent(this, MyActivityMain.class);
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        else {
            intent = new Intent(this, MyActivityWelcomeTerms.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Finland offers Finnish and Swedish, Sweden only Swedish, and Norway the two Norwegian forms.
     * Ids other than FI, SV and NO change neither the country field nor the visible rows.
     */
    public void countrySelected(int selected) {
        if (selected == MySelectCountryView.COUNTRY_FI) {
            country = MyCountry.FI;
            setLangsVisibility(true, true, false, false);
        }
        else if (selected == MySelectCountryView.COUNTRY_SV) {
            setLangsVisibility(false, true, false, false);
            country = MyCountry.SV;
        }
        else if (selected == MySelectCountryView.COUNTRY_NO) {
            setLangsVisibility(false, false, true, true);
            country = MyCountry.NO;
        }
    }

    /**
     * When no language is offered, the label and the line become INVISIBLE and keep their space,
     * while the rows themselves use GONE and collapse.
     */
    private void setLangsVisibility(boolean fi, boolean se, boolean nb, boolean nn) {
        if (fi == false && se == false && nb == false && nn == false) {
            theline.setVisibility(View.INVISIBLE);
            preferred.setVisibility(View.INVISIBLE);
        }
        else {
            theline.setVisibility(View.VISIBLE);
            preferred.setVisibility(View.VISIBLE);
        }
        setVisibleBySelection(VIEW_ID_Finnish, fi);
        setVisibleBySelection(VIEW_ID_Swedish, se);
        setVisibleBySelection(VIEW_ID_BokmolNorsk, nb);
        setVisibleBySelection(VIEW_ID_NewNorsk, nn);
    }

    /**
     * Rows not found in the current content view are skipped silently.
     */
    private void setVisibleBySelection(int viewid, boolean visible) {
        View v = findViewById(viewid);
        if (v != null) {
            if (visible) {
                v.setVisibility(View.VISIBLE);
            }
            else {
                v.setVisibility(View.GONE);
            }
        }
    }
}
