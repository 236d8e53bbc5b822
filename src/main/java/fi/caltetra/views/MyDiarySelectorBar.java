/*
 * Builds a three-tab bar (day, week, month) of text buttons with coloured marker strips under them
 * and a grey separator line, placed at a given y position in a root view. The factory methods make
 * the bar 7% of the screen height. addControls adds a white inner FrameLayout, and addButtons
 * places the tabs and markers in it at absolute left margins. setSelected restyles all three tabs
 * and blackens only the marker under the current mode. onClick changes the mode and tells the
 * activity, but only when the activity implements MyDiarySelectorListener and the mode really
 * changed. setMode and setSelected need addControls to have run first, since they use the buttons
 * and markers.
 */
package fi.caltetra.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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

public class MyDiarySelectorBar extends FrameLayout implements View.OnClickListener
{
    /**
     * Public view ids of the three tabs, so that other code can find them.
     */
    public static final int BUTTON_DAY          = 40000;
    public static final int BUTTON_WEEK         = 40001;
    public static final int BUTTON_MONTH        = 40002;

    public enum MODE {
        DAY,
        WEEK,
        MONTH,
    }
    public interface MyDiarySelectorListener {
        public void selected(MODE mode);
    }
    private FrameLayout container;
    /**
     * DAY is shown as selected when the bar is built, because addButtons ends with setSelected.
     */
    MODE mode = MODE.DAY;
    /**
     * While this is true, onClick ignores every tap.
     */
    private boolean calculating = false;
    TextView button_day = null;
    TextView button_week = null;
    TextView button_month = null;
    /**
     * The activity is notified of tab changes only if it implements MyDiarySelectorListener.
     */
    Activity activity = null;
    final int match = LayoutParams.MATCH_PARENT;
    final int wrap = LayoutParams.WRAP_CONTENT;

    public MODE getMode()
    {
        return mode;
    }
    /**
     * Updates the visuals only. The listener is notified only from onClick.
     */
    public void setMode(MODE mode)
    {
        this.mode = mode;
        setSelected();
    }

    public MyDiarySelectorBar(CSAWrapper celebrus, Context context, Activity activity)
    {
        super(context);
        this.activity = activity;
    }
    @Override
    public void onClick(View view)
    {
        if(!calculating) {
            MODE newmode = null;
            if (view == button_day)
                newmode = MODE.DAY;
            else if (view == button_week)
                newmode = MODE.WEEK;
            else if (view == button_month)
                newmode = MODE.MONTH;
            // This is decided before mode is overwritten, so the comparison uses the previous
            // mode. Tapping the already selected tab restyles the bar but sends no notification.
            boolean listener = false;
            if (mode != newmode && activity instanceof MyDiarySelectorListener) {
                // only listen when changed
                listener = true;
            }
            mode = newmode;
            setSelected();
            if (listener) {
                MyDiarySelectorListener mdsl = (MyDiarySelectorListener) activity;
                mdsl.selected(newmode);
            }
        }
    }

    /* sets coloring for selct buttons */
    private View marker_day = null;
    private View marker_week = null;
    private View marker_month = null;
    /**
     * First resets every tab to a white background and regular font. Then it gives the chosen tab
     * a bold font and a black marker, and turns the other markers white.
     */
    private void setSelected()
    {
        button_day.setBackgroundColor(Color.WHITE);
        button_week.setBackgroundColor(Color.WHITE);
        button_month.setBackgroundColor(Color.WHITE);

        setUnselectedStyle(button_day);
        setUnselectedStyle(button_week);
        setUnselectedStyle(button_month);
        int selectcolor = MyFontAssets.getInstance(getContext()).getColor(getContext(), MyFontAssets.MyColor.BLACK);
        // If mode matches none of the three values, no tab is styled as selected and the markers
        // keep their previous colours.
        TextView selected = null;
        if (mode == MODE.DAY)
            selected = button_day;
        else if (mode == MODE.WEEK)
            selected = button_week;
        else if (mode == MODE.MONTH)
            selected = button_month;

        if (selected != null) {
            setSelectedStyle(selected);
            if (selected == button_day) {
                marker_day.setBackgroundColor(selectcolor);
                marker_week.setBackgroundColor(Color.WHITE);
                marker_month.setBackgroundColor(Color.WHITE);
            }
            if (selected == button_week) {
                marker_day.setBackgroundColor(Color.WHITE);
                marker_week.setBackgroundColor(selectcolor);
                marker_month.setBackgroundColor(Color.WHITE);
            }
            if (selected == button_month) {
                marker_day.setBackgroundColor(Color.WHITE);
                marker_week.setBackgroundColor(Color.WHITE);
                marker_month.setBackgroundColor(selectcolor);
            }
        }
        button_day.invalidate();
        button_week.invalidate();
        button_month.invalidate();
    }

    private void setSelectedStyle(TextView tv)
    {
        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_30;
        MyScreenTools.styleTextView(getContext(), style, tv);
    }
    private void setUnselectedStyle(TextView tv)
    {
        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30;
        MyScreenTools.styleTextView(getContext(), style, tv);
    }

    /**
     * Lays out the tabs in absolute pixels. For a 1920 px screen, height is 134. With 6 dp = 18 px
     * at density 3, the tabs get 134 - 19 = 115 px. With a 1080 px width and an x margin of 48,
     * each tab is (1080 - 96) / 3 = 328 px wide, starting at x = 48, 376 and 704.
     */
    private void addButtons(int height)
    {
        int separator_height = 1; // pixels
        int marker_height = (int) MyScreenTools.getDpConversionToPixels(getContext(), 6); // DP
        // The tabs fill the bar height that remains after the marker strip and the 1 px separator.
        int edit_height = height - (marker_height+separator_height);

        String str_daily = getResources().getString(R.string._4_1_Tab_Daily);
        String str_weekly = getResources().getString(R.string._4_1_Tab_Weekly);
        String str_monthly = getResources().getString(R.string._4_1_Tab_Monthly);
        // Labels are upper-cased with the device's default locale.
        str_daily = str_daily.toUpperCase(Locale.getDefault());
        str_weekly = str_weekly.toUpperCase(Locale.getDefault());
        str_monthly = str_monthly.toUpperCase(Locale.getDefault());

        button_day = new TextView(getContext());
        button_day.setGravity(Gravity.CENTER);
        button_day.setText(str_daily);
        button_day.setId(BUTTON_DAY);
        button_day.setOnClickListener(this);
        button_week = new TextView(getContext());
        button_week.setGravity(Gravity.CENTER);
        button_week.setText(str_weekly);
        button_week.setId(BUTTON_WEEK);
        button_week.setOnClickListener(this);
        button_month = new TextView(getContext());
        button_month.setGravity(Gravity.CENTER);
        button_month.setText(str_monthly);
        button_month.setId(BUTTON_MONTH);
        button_month.setOnClickListener(this);

        Point screen = MyApplication.getInstance().getScreenDimensions();
        int xmarg = MyScreenTools.getDefaultXMargin(getContext());
        // Integer division can leave up to 2 px unused at the right end of the bar.
        int barwidth = (screen.x - xmarg*2) / 3;

        FrameLayout.LayoutParams layout1 = new FrameLayout.LayoutParams(barwidth, edit_height);
        layout1.leftMargin = xmarg;

        FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(barwidth, edit_height);
        layout2.leftMargin = xmarg + barwidth;
        layout2.rightMargin = xmarg;

        FrameLayout.LayoutParams layout3 = new FrameLayout.LayoutParams(barwidth, edit_height);
        layout3.leftMargin = barwidth*2 + xmarg;
        layout3.rightMargin = xmarg;

        container.addView(button_day, layout1);
        container.addView(button_week, layout2);
        container.addView(button_month, layout3);

        /* markers showing which topic is selected */
        marker_day = new View(getContext());
        FrameLayout.LayoutParams markerparams = new FrameLayout.LayoutParams(barwidth, marker_height);
        // Each marker sits directly below its tab and has the same width and left edge.
        markerparams.topMargin = edit_height;
        markerparams.leftMargin = xmarg;
        container.addView(marker_day, markerparams);

        marker_week = new View(getContext());
        FrameLayout.LayoutParams markerparams_week = new FrameLayout.LayoutParams(barwidth, marker_height);
        markerparams_week.topMargin = edit_height;
        markerparams_week.leftMargin = xmarg + barwidth;
        container.addView(marker_week, markerparams_week);

        marker_month = new View(getContext());
        FrameLayout.LayoutParams markerparams_month = new FrameLayout.LayoutParams(barwidth, marker_height);
        markerparams_month.topMargin = edit_height;
        markerparams_month.leftMargin = barwidth*2 + xmarg;
        container.addView(marker_month, markerparams_month);

        /* separator line */
        int separator_color = MyFontAssets.getInstance(getContext()).getColor(getContext(), MyFontAssets.MyColor.GRAY);
        View separator = new View(getContext());
        separator.setBackgroundColor(separator_color);
        FrameLayout.LayoutParams separator_params = new FrameLayout.LayoutParams(barwidth*3, separator_height);
        // The separator lies under the markers and spans all three tabs from the left margin.
        separator_params.topMargin = edit_height + marker_height;
        separator_params.leftMargin = xmarg;
        container.addView(separator, separator_params);

        // Colours the markers for the current mode as soon as they exist.
        setSelected(); // make sure selections are to correct positions now
    }

    /**
     * The container has to exist before addButtons runs, because addButtons adds every tab, marker
     * and the separator to it.
     */
    private void addControls(int height)
    {
        int match = LinearLayout.LayoutParams.MATCH_PARENT;

        container = new FrameLayout(getContext());
        int c = Color.parseColor("#ffffff");
        container.setBackgroundColor(c);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(match,match);
        flp.leftMargin = 0;
        flp.rightMargin = 0;
        this.addView(container,flp);

        addButtons(height);
    }

    /* activity can create the selector bar for its view needs */
    public static MyDiarySelectorBar createDiarySelector(Activity activity, CSAWrapper celebrus, int y_position, ViewGroup rootview, int id)
    {
        Point screen = MyApplication.getInstance().getScreenDimensions();
        int height = screen.y * 7 / 100; // 7 percent of screen height
        MyDiarySelectorBar controller = new MyDiarySelectorBar(celebrus, rootview.getContext(), activity);

        LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT,height);
        layoutparams.topMargin = y_position;
        controller.setId(id);
        controller.addControls(height);
        rootview.addView(controller, layoutparams);
        return controller;
    }

    /* activity can create the selector bar for its view needs */
    public static MyDiarySelectorBar createLoginSelector(Activity activity, CSAWrapper celebrus, int y_position, ViewGroup rootview, int id)
    {
        Point screen = MyApplication.getInstance().getScreenDimensions();
        int height = screen.y * 7 / 100; // 7 percent of screen height
        MyDiarySelectorBar controller = new MyDiarySelectorBar(celebrus, rootview.getContext(), activity);
        controller.setBackgroundColor(Color.RED);

        LayoutParams layoutparams = new LayoutParams(LayoutParams.MATCH_PARENT,height);
        layoutparams.topMargin = y_position;
        controller.setId(id);
        controller.addControls(height);
        rootview.addView(controller, layoutparams);
        return controller;
    }
}
