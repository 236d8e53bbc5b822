/*
 * Two-tab selector for choosing between a new and a returning user. It is drawn as a vertical
 * stack of the tab labels, a row of underline markers and a thin divider. createLoginSelector
 * constructs the bar, gives it its id, builds the controls and attaches it to the root view; the
 * tabs exist only after that, and setMode needs them. A tap on a tab updates mode, restyles both
 * tabs and markers, then forwards the click to the activity, with the bar as the view, if the
 * activity is a click listener.
 */
package fi.caltetra.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;

import java.util.Locale;

public class MyLoginSelectorBar extends LinearLayout
        implements View.OnClickListener
{
    public enum MODE { NEW, RETURNING };

    /**
     * Starts as RETURNING, so that tab is shown selected when the controls are first built.
     */
    MODE mode = MODE.RETURNING;

    TextView button_new = null;
    TextView button_returning = null;
    Activity activity = null;

    final int match = LayoutParams.MATCH_PARENT;
    final int wrap = LayoutParams.WRAP_CONTENT;

    /**
     * Only stores the activity and sets vertical orientation with full-size layout params; no
     * child views exist until addControls runs.
     */
    public MyLoginSelectorBar(CSAWrapper celebrus,
                              Context context,
                              Activity activity ) {
        super(context);

        this.activity = activity;
        setOrientation( LinearLayout.VERTICAL );
        LayoutParams llp =
                new LayoutParams( match, match );
        setLayoutParams( llp );
    }

    public MODE getMode() { return this.mode; }

    /**
     * Updates the highlighted tab without notifying the activity. It must only be called after the
     * buttons exist, since setSelected uses them directly.
     */
    public void setMode( MODE mode ) {
        this.mode = mode;
        setSelected();
    }

    /**
     * Maps the tapped tab to its mode. The activity callback receives this bar rather than the
     * tab, so the listener can compare the view with the bar and read getMode.
     */
    @Override
    public void onClick(View view) {
        MODE newmode = null;
        if( view == button_new )
            newmode = MODE.NEW;
        else if( view == this.button_returning )
            newmode = MODE.RETURNING;

        this.mode = newmode;
        setSelected();

        if( this.activity instanceof OnClickListener ) {
            OnClickListener ocl = (OnClickListener)this.activity;
            ocl.onClick( this );
        }
    }

    /**
     * Resets both tabs to a white background and regular font, then gives the tab matching mode
     * the bold font and paints its marker black while the other marker turns white. If mode
     * matches neither tab, both stay unselected and the markers keep their colours.
     */
    private void setSelected() {
        button_returning.setBackgroundColor(0xffffffff);
        button_new.setBackgroundColor(0xffffffff);

        setUnselectedStyle( button_returning );
        setUnselectedStyle( button_new );

        int selectcolor =
                MyFontAssets.getInstance(getContext()).getColor(
                        getContext(), MyFontAssets.MyColor.BLACK );

        TextView selected = null;
        if( mode == MODE.RETURNING )
            selected = button_returning;
        else if( mode == MODE.NEW )
            selected = button_new;
        if( selected != null ) {
            setSelectedStyle(selected);
            if (selected == this.button_returning) {
                this.marker_returning.setBackgroundColor(selectcolor);
                this.marker_new.setBackgroundColor(0xffffffff);
            }
            if (selected == this.button_new) {
                this.marker_returning.setBackgroundColor(0xffffffff);
                this.marker_new.setBackgroundColor(selectcolor);
            }
        }

        this.button_returning.invalidate();
        this.button_new.invalidate();
    }

    private void setSelectedStyle( TextView tv ) {
        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_30;
        MyScreenTools.styleTextView(getContext(), style, tv);
    }
    private void setUnselectedStyle( TextView tv ) {
        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30;
        MyScreenTools.styleTextView(getContext(), style, tv);
    }

    private View marker_new = null;
    private View marker_returning = null;

    /**
     * Splits the width inside the side margins into two equal tab columns. Example: screen width
     * 1080 and margin 40 give columns 500 wide, with the new tab at left offset 40 and the
     * returning tab at 540; the markers use the same offsets.
     */
    private void addButtons() {
        // Markers are 6 dp tall, converted to pixels for the layout params.
        int markerHeight =
                (int) MyScreenTools.getDpConversionToPixels(
                        getContext(), 6.0F );
        Point screen =
                MyApplication.getInstance().getScreenDimensions();
        int xmarg =
                MyScreenTools.getDefaultXMargin( getContext() );
        int barwidth = (screen.x-2*xmarg)/2;

        FrameLayout buttoncontainer = new FrameLayout(getContext());
        String str_returning =
                getResources().getString(R.string._1_4_Tab_returning);
        String str_new =
                getResources().getString(R.string._1_4_Tab_new);

        // Labels are upper-cased using the device's default locale.
        str_returning = str_returning.toUpperCase(Locale.getDefault());
        str_new = str_new.toUpperCase(Locale.getDefault());

        button_new = new TextView( getContext() );
        button_new.setGravity( Gravity.CENTER );
        button_new.setText( str_new );
        button_new.setOnClickListener(this);
        button_returning = new TextView( getContext() );
        button_returning.setGravity( Gravity.CENTER );
        button_returning.setText( str_returning );
        button_returning.setOnClickListener(this);

        FrameLayout.LayoutParams layout1 =
                new FrameLayout.LayoutParams( barwidth, wrap );
        layout1.leftMargin = xmarg;
        FrameLayout.LayoutParams layout2 =
                new FrameLayout.LayoutParams( barwidth, wrap );
        layout2.leftMargin = xmarg+barwidth;
        layout2.rightMargin = xmarg;

        buttoncontainer.addView( button_new, layout1 );
        buttoncontainer.addView( button_returning, layout2 );
        addView( buttoncontainer );

        FrameLayout markercontainer = new FrameLayout( getContext() );
        marker_new = new View( getContext() );
        FrameLayout.LayoutParams markerparams =
                new FrameLayout.LayoutParams( barwidth, markerHeight );
        markerparams.leftMargin = xmarg;
        markercontainer.addView( marker_new, markerparams );

        marker_returning = new View( getContext() );
        FrameLayout.LayoutParams markerparams2 =
                new FrameLayout.LayoutParams( barwidth, markerHeight );
        markerparams2.leftMargin = xmarg+barwidth;
        markercontainer.addView( marker_returning, markerparams2 );

        addView( markercontainer );

        int separatorHeight = 1;
        int separatorColor = MyFontAssets.getInstance(
                getContext() ).getColor( getContext(), MyFontAssets.MyColor.GRAY );

        View separator = new View( getContext() );
        separator.setBackgroundColor( separatorColor );
        LinearLayout.LayoutParams separator_params =
                new LinearLayout.LayoutParams(match, separatorHeight);

        separator_params.leftMargin = xmarg;
        separator_params.rightMargin = xmarg;

        addView( separator, separator_params );

        // Runs last so the styles and marker colours match the initial mode once every view
        // exists.
        setSelected();
    }

    /**
     * Builds the bar's children through addButtons.
     */
    private void addControls() {
        LinearLayout.LayoutParams llp =
                new LinearLayout.LayoutParams(match,match);

        llp.leftMargin = 0;
        llp.rightMargin = 0;

        addButtons();
    }

    /**
     * The bar gets its id and controls before it is added to rootView with full-size params; its
     * context comes from rootView.
     */
    @SuppressWarnings("SameParameterValue")
    public static MyLoginSelectorBar createLoginSelector( Activity activity,
                                                      CSAWrapper celebrus,
                                                      int offset,
                                                      ViewGroup rootView,
                                                      int id ) {

        MyLoginSelectorBar panel =
                new MyLoginSelectorBar( celebrus, rootView.getContext(), activity
                );

        int match = LinearLayout.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams flp =
                new LinearLayout.LayoutParams(match,match);
        panel.setId(id);
        panel.addControls();

        rootView.addView(panel, flp);

        return panel;
    }
}
