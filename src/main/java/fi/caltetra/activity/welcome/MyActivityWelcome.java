/*
 * Runs the first-launch welcome screen: a logo, a swipeable image pager and a Continue button,
 * laid out by percentages of the screen height. An intent extra switches it from a three-page
 * localized tour to a single-page update notice. In the tour, Continue stays hidden until
 * onSwitched reports the last page, and it then leads to language selection. In update mode,
 * Continue is visible at once and opens the main screen in a cleared task. Both paths record the
 * update notice as shown. A tracking wrapper is started in onCreate, told which page is in view,
 * and stopped in onDestroy.
 */
package fi.caltetra.activity.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityCheckAppStatus;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;

import java.util.Locale;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class MyActivityWelcome extends MyActivityCheckAppStatus implements View.OnClickListener, ViewFlow.ViewSwitchListener
{
    private int match = LinearLayout.LayoutParams.MATCH_PARENT;
    /**
     * True when the launch intent asks for the one-page update notice instead of the tour; it
     * decides the pages, whether the dot indicator appears and where Continue leads.
     */
    private boolean showUpdate1_1Welcome = false;
    public static final String BUNDLE_KEY_UPDATE_1_1_WELCOME = "BUNDLE_KEY_UPDATE_1_1_WELCOME";
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    } 
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * Adds the large logo at height h with side padding margin, scaled to fit inside its box
     * without cropping.
     */
    void addIfImageView(LinearLayout ll, int color, int h, int margin)
    {
        ImageView iv = new ImageView(this);
        iv.setPadding(margin, 0, margin, 0);
        iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int imgres = R.drawable.if_logo_big;
        iv.setImageResource(imgres);
        LinearLayout.LayoutParams iv_params = new LinearLayout.LayoutParams(match, h);
        ll.addView(iv, iv_params);
    }
    
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with the application's chosen language, so this screen's
        // resources resolve in that language.
        super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
    }

    Button b_continue = null;
    CSAWrapper celebrus = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Tracking starts and reports the first welcome section before the activity itself is
        // created.
        celebrus = new CSAWrapper(this);
        celebrus.startActivity();
        celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_WELCOME_1);

        super.onCreate(savedInstanceState);
        
        Bundle bundle = getIntent().getExtras();
        if ( bundle != null )
            showUpdate1_1Welcome = bundle.getBoolean(BUNDLE_KEY_UPDATE_1_1_WELCOME, false);
        
        // Heights are percentages of the screen height: on a screen 1920 pixels tall the spacers
        // are 96 px, the logo 192 px and the pager 960 px.
        int xmargin = MyScreenTools.getDefaultXMargin(this);
        Point screen = MyApplication.getInstance().getScreenDimensions();
        MyScreenTools.defInitForActivity(this);
        LinearLayout ll = MyScreenTools.createDefaultLayout(this);
        MyScreenTools.addSpaceView(ll, match, screen.y*5/100);
        addIfImageView(ll, match, screen.y*10/100, xmargin);
        MyScreenTools.addSpaceView(ll, match, screen.y*5/100);
        FrameLayout container = new FrameLayout(this);
        // The pager comes from a layout resource and is wrapped in a plain FrameLayout before it
        // is added.
        FrameLayout fl = (FrameLayout) this.getLayoutInflater().inflate(R.layout.circle_layout, null);
        ViewFlow viewFlow = (ViewFlow) fl.findViewById(R.id.viewflow);
        
        if( showUpdate1_1Welcome )
            addUpdate1_1UpdateContent(viewFlow);
        else
            addPageContent(viewFlow);
        
        viewFlow.setOnViewSwitchListener(this);
        container.addView(fl);
        ll.addView(container, new FrameLayout.LayoutParams(match, screen.y*50/100));
        
        // The dot indicator is only added for the multi-page tour.
        if( showUpdate1_1Welcome == false )
            addPageIndicatorToLayout(ll, viewFlow);
        
        MyScreenTools.addSpaceView(ll, match, screen.y*5/100);
        int resid = R.string.Button_Continue;
        b_continue = MyScreenTools.createButton(this, this, ll, resid);
        
        // the continue button appears once the last page is reached
        if( showUpdate1_1Welcome == false)
            b_continue.setVisibility(View.GONE);
        
        this.setContentView(ll);
    }

    /**
     * Inflates the dot indicator and binds it to viewFlow so it follows the current page.
     */
    private void addPageIndicatorToLayout(LinearLayout ll, ViewFlow viewFlow) {
        FrameLayout fl2 = (FrameLayout) this.getLayoutInflater().inflate(R.layout.indicator_layout, null);
        CircleFlowIndicator indicator = (CircleFlowIndicator) fl2.findViewById(R.id.viewflowindic);
        indicator.setBackgroundColor(Color.WHITE);
        viewFlow.setFlowIndicator(indicator);
        ll.addView(fl2);
    }

    /**
     * Chooses one image from the app's language and country setting. Swedish in Finland gets its
     * own image and other Swedish the general one. Any language not listed falls back to the
     * English image that also ends the normal tour.
     */
    private void addUpdate1_1UpdateContent(ViewFlow viewFlow) {

        MyApplication.MyLanguage language = MyApplication.getInstance().getLanguage();
        MyApplication.MyCountry country = MyApplication.getInstance().getCountry();

        ImageAdapter adapter = new ImageAdapter(this);
        
        // only one page to show no need for swiping to next page
        
        if( language == MyApplication.MyLanguage.fi )
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_update_1_1_fi );
        } 
        else if( language == MyApplication.MyLanguage.sv && country == MyApplication.MyCountry.FI )
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_update_1_1_fi_swe );
        } 
        else if( language == MyApplication.MyLanguage.sv )
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_update_1_1_swe );
        }
        else if( language == MyApplication.MyLanguage.nb )
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_update_1_1_nb );
        }
        else if( language == MyApplication.MyLanguage.nn )
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_update_1_1_nn );
        }
        else
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_eng3 );
        }
        
        viewFlow.setAdapter(adapter, 0);
    }

    private void addPageContent(ViewFlow viewFlow) {
        // Unlike the update notice, the tour picks its images from the device locale, not the
        // app's language setting; nn and nb share one set, and any other language gets English.
        String lang = Locale.getDefault().getLanguage();
        ImageAdapter adapter = new ImageAdapter(this);
        if ("fi".equalsIgnoreCase(lang))
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_fi1 );
            adapter.addResource(R.drawable.if_slowdown_welcome_fi2 );
            adapter.addResource(R.drawable.if_slowdown_welcome_fi3 );
        } 
        else if ("sv".equalsIgnoreCase(lang))
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_swe1 );
            adapter.addResource(R.drawable.if_slowdown_welcome_swe2 );
            adapter.addResource(R.drawable.if_slowdown_welcome_swe3 );
        }
        else if ("nn".equalsIgnoreCase(lang) || "nb".equalsIgnoreCase(lang))
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_nn1 );
            adapter.addResource(R.drawable.if_slowdown_welcome_nn2 );
            adapter.addResource(R.drawable.if_slowdown_welcome_nn3 );
        }
        else
        {
            adapter.addResource(R.drawable.if_slowdown_welcome_eng1 );
            adapter.addResource(R.drawable.if_slowdown_welcome_eng2 );
            adapter.addResource(R.drawable.if_slowdown_welcome_eng3 );
        }
        // Starts the pager on its first page.
        viewFlow.setAdapter(adapter, 0);
    }

    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the tracking session started in onCreate.
        celebrus.stopActivity();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View v)
    {
        // Recorded on every press of Continue in both modes, so the update notice counts as shown
        // either way.
        MyApplication.getInstance().permanentSetUpdate1_1WelcomeShown();
        if ( showUpdate1_1Welcome )
        {
        	startActivity(getMainActivityIntent());
        } else {
	        Intent intent = getWelcomeLangSelectIntent();
	        startActivity(intent);
        }
    }

	private Intent getWelcomeLangSelectIntent()
	{
		// Language selection opens on top of this screen with no transition animation.
		Intent intent = new Intent(MyActivityWelcome.this, MyActivityWelcomeLangSelect.class);
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		}
		return intent;
	}

	private Intent getMainActivityIntent()
	{
		Intent intent = new Intent(MyActivityWelcome.this, MyActivityMain.class);
		// NEW_TASK with CLEAR_TASK empties the back stack, so Back from the main screen cannot
		// return here; NO_ANIMATION skips the transition.
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		intent.addFlags(flags);
		return intent;
	}

	@Override
	public void onSwitched(View view, int position)
	{
		// Reports each page shown to tracking. Page 2, the last of the three tour pages, also
		// reveals Continue, which stays visible even if the user swipes back.
		if( position == 0)
		{
			celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_WELCOME_1);
		}
		else if( position == 1)
		{
			celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_WELCOME_2);
		}
		if( position == 2)
		{
			celebrus.sendNavigate(CSAWrapper.CELEBRUS_EVENT.CELEBRUS_SECTION_WELCOME_3);
			b_continue.setVisibility(View.VISIBLE);
		}
		
	}
}
