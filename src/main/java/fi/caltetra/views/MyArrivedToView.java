/*
 * Shows a white panel over a parent view with the from and to addresses, the travel distance and
 * the time of a trip, plus a close button that posts a navigation-end event. createArrivalPanel
 * builds the panel one screen height down, out of sight, and calls addContainer, which fills a
 * vertical layout with a title, four label/value rows and the button. setStatus then writes values
 * into the rows by their view ids. setState stores UP or DOWN and calls check, which, once the
 * view has a position on screen, works out a target top margin from the cached measured height and
 * applies it at once. addContainer must run before any setter, because setText looks up views
 * through the container field.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.agfx.MyAnimator;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFormatter;

public class MyArrivedToView extends FrameLayout
{
    /**
     * UP raises the panel by its own measured height above originalTopMargin; DOWN keeps it at
     * originalTopMargin.
     */
    public enum STATE {
        UP,
        DOWN,
    }
    /**
     * The XML constructor keeps this UP default; the private constructor used by
     * createArrivalPanel switches to DOWN.
     */
    private STATE state = STATE.UP;
    private LinearLayout container; // main container of items
    /**
     * createArrivalPanel sets this to the screen height; getDestination measures both positions
     * from it.
     */
    private int originalTopMargin = 0; // this is where the layout positioned "in front" of map comes in
    /**
     * check moves the panel directly only when this is null or reports that it is not animating.
     */
    private MyAnimator animator = null; // animation controlling the layout movement
    /**
     * Ids given to the title and to each label/value TextView, so that setText can find them with
     * findViewById. They must stay distinct inside the container.
     */
    private final int VIEW_TITLE = 20000;
    private final int VIEW_LABEL_FROM = 20001;
    private final int VIEW_FROM = 20333;
    private final int VIEW_LABEL_TO = 20003;
    private final int VIEW_TO = 20004;
    private final int VIEW_LABEL_DISTANCE = 20005;
    private final int VIEW_DISTANCE = 20006;
    private final int VIEW_LABEL_TIME = 20007;
    private final int VIEW_TIME = 20008;

    /**
     * Zero means not yet measured. getDestination measures once and reuses the value, so content
     * changed later does not change the raised position.
     */
    private int myMeasuredHeight = 0; // cached value [pixels]

    private MyArrivedToView(Context context)
    {
        super(context);
        // the view constructed with this one is always in down position
        state = STATE.DOWN;
    }
    public MyArrivedToView(Context c, AttributeSet t)
    {
        super(c, t);
    }

    /**
     * Looks the id up inside container. A null text becomes an empty string, so the old value is
     * cleared rather than kept. An id that is not found, or that is not a TextView, is ignored
     * without error.
     */
    private void setText(int id, String clientIdTextString)
    {
        View layout = container;
        View view = layout.findViewById(id);
        if(view != null) {
            if(clientIdTextString == null)
                clientIdTextString = ""; // lets show this view empty
            if(view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setText(clientIdTextString);
            }
        }
    }

    public void setFrom(String str_from)
    {
        setText(VIEW_FROM, str_from);
    }

    public void setTo(String str_to)
    {
        setText(VIEW_TO, str_to);
    }

    public void setDistance(String str_distance)
    {
        setText(VIEW_DISTANCE, str_distance);
    }

    public void setTime(String str_time)
    {
        setText(VIEW_TIME, str_time);
    }

    /**
     * Only the distance is converted, by MyFormatter.formatDistance from its int value. The other
     * strings go in as given, and null ones show empty.
     */
    public void setStatus(MyApplication.MyNavigationParams params)
    {

        String str_from = params.getFromAddress();
        setFrom(str_from);

        String str_to = params.getToAddress();
        setTo(str_to);

        int distance = params.getTravelDistance();
        String str_distance = MyFormatter.formatDistance(distance);
        setDistance(str_distance);

        String str_time = params.getTimeString();
        setTime(str_time);

    }

    /**
     * The heading is bold, full width and centred horizontally, with VIEW_TITLE as its id.
     */
    private void addTitleView()
    {
        String str_heading = getResources().getString(R.string._5_4_Arrived_title);
        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_30;
        TextView tv = MyScreenTools.createTextView(container.getContext(), style, str_heading, VIEW_TITLE);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(tv, params);
    }

    /**
     * Adds one row: a FrameLayout holding a left-aligned label half the screen wide and a
     * right-aligned value as wide as the whole screen, drawn over the label. For a screen 1080 px
     * wide, the label box is 540 px and the value box is 1080 px, padded by the default x margin
     * on the right. The row is added to container before its children, so rows appear in call
     * order.
     */
    private void addDoubleLineView(String label, int id1, int id2)
    {
        FrameLayout inner_container = new FrameLayout(getContext());
        int match = LinearLayout.LayoutParams.MATCH_PARENT;
        int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
        int elem_width = MyApplication.getInstance().getScreenDimensions().x / 2;
        int xmargin = MyScreenTools.getDefaultXMargin(getContext());
        {
            LinearLayout.LayoutParams inner_params = new LinearLayout.LayoutParams(match, wrap);
            container.addView(inner_container, inner_params);
        }
        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30;
        {
            TextView tv = MyScreenTools.createTextView(container.getContext(), style, label, id1);
            tv.setGravity(Gravity.START);
            tv.setLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setHorizontallyScrolling(false);
            // Text longer than half the screen is cut to one line with an ellipsis at the end.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(elem_width, match);
            inner_container.addView(tv, params);
        }
        {
            TextView tv = MyScreenTools.createTextView(container.getContext(), style, "", id2);
            tv.setLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setHorizontallyScrolling(false);
            tv.setGravity(Gravity.END);
            tv.setPadding(0, 0, xmargin, 0);
            // The value is added after the label, so it is drawn on top where the two overlap. Its
            // END gravity keeps short values on the right side.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(elem_width * 2, match);
            inner_container.addView(tv, params);
        }
    }

    /**
     * A click posts EVENT_NAVIGATION_END with no payload to the application. The panel does not
     * change its own state here.
     */
    private void addCloseButton()
    {
        // first off, lets add button now
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                Log.i(getClass().getSimpleName(), "onClick - EVENT_NAVIGATION_END");
                MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_END, null);
            }
        };
        MyScreenTools.createButton(container.getContext(), ocl, container, R.string.Button_close);
    }

    /**
     * Builds the content in a fixed order: 4 dp gaps around the title and between the rows, then
     * 20 dp gaps before and after the close button.
     */
    public void addContainer()
    {
        // first off, lets add background view first
        LinearLayout container = MyScreenTools.createDefaultLayout(getContext());
        container.setBackgroundColor(Color.WHITE);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        addView(container,flp);
        // The field must be set before the add* helpers run, because they add their views to
        // this.container.
        this.container = container;

        String str_from = getResources().getString(R.string._5_4_From);
        String str_to = getResources().getString(R.string._5_4_To);
        String distance = getResources().getString(R.string._5_4_distance);
        String duration = getResources().getString(R.string._5_4_duration);

        // Density-independent sizes are converted to pixels, and the cast truncates any fraction.
        int button_safe_area = (int) MyScreenTools.getDpConversionToPixels(getContext(), 20);
        int line_margin = (int) MyScreenTools.getDpConversionToPixels(getContext(), 4);
        {
            MyScreenTools.addSpaceView(container, LinearLayout.LayoutParams.MATCH_PARENT, line_margin);
        }
        addTitleView();
        {
            MyScreenTools.addSpaceView(container, LinearLayout.LayoutParams.MATCH_PARENT, line_margin);
        }
        addDoubleLineView(str_from, VIEW_LABEL_FROM, VIEW_FROM);
        {
            MyScreenTools.addSpaceView(container, LinearLayout.LayoutParams.MATCH_PARENT, line_margin);
        }
        addDoubleLineView(str_to, VIEW_LABEL_TO, VIEW_TO);
        {
            MyScreenTools.addSpaceView(container, LinearLayout.LayoutParams.MATCH_PARENT, line_margin);
        }
        addDoubleLineView(distance, VIEW_LABEL_DISTANCE, VIEW_DISTANCE);
        {
            MyScreenTools.addSpaceView(container, LinearLayout.LayoutParams.MATCH_PARENT, line_margin);
        }
        addDoubleLineView(duration, VIEW_LABEL_TIME, VIEW_TIME);
        {
            MyScreenTools.addSpaceView(container, LinearLayout.LayoutParams.MATCH_PARENT, button_safe_area);
        }
        addCloseButton();
        {
            MyScreenTools.addSpaceView(container, LinearLayout.LayoutParams.MATCH_PARENT, button_safe_area);
        }
    }

    /* create layout and assign it in default invisible position */
    public static MyArrivedToView createArrivalPanel(final int edge_height, ViewGroup parent_view, int id)
    {
        // The private constructor starts the panel in the DOWN state.
        MyArrivedToView panel = new MyArrivedToView(parent_view.getContext());
        panel.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        Point screensize = MyApplication.getInstance().getScreenDimensions();
        // A top margin equal to the screen height places the panel below the visible area until
        // check moves it.
        flp.topMargin = screensize.y;
        panel.originalTopMargin = flp.topMargin;
        panel.setId(id);

        panel.addContainer();

        parent_view.addView(panel,flp);
        return panel;
    }

    /**
     * DOWN returns originalTopMargin. UP returns originalTopMargin minus the content height, so
     * the panel's bottom edge meets the old top. For example, with a screen height of 1920 and a
     * measured height of 600, UP gives 1320 and DOWN gives 1920.
     */
    private int getDestination()
    {
        if(myMeasuredHeight == 0) {
            // UNSPECIFIED specs with size 0 let the panel report its natural content height,
            // whatever its parent allows.
            int widthMeasureSpec = MeasureSpec.UNSPECIFIED;
            int heightMeasureSpec = MeasureSpec.UNSPECIFIED;
            measure(widthMeasureSpec, heightMeasureSpec);
            myMeasuredHeight = getMeasuredHeight();
        }
        int destination;
        if(state == STATE.DOWN) {
            destination = originalTopMargin;
        }
        else {
            int measuredheight = myMeasuredHeight;
            // with this calculation layout is showed fully within parent view, that's when we are "up"
            destination = originalTopMargin - measuredheight;
        }
        return destination;
    }

    /**
     * A nonzero screen y counts as laid out. A view whose top is exactly at y = 0 is treated as
     * not ready yet.
     */
    private boolean isLayout()
    {
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int y = location[1];
        if(y != 0) {
            // we have a layout
            return true;
        }
        else {
            // not ready, try again later
            return false;
        }
    }

    /**
     * Returns without doing anything until the view is positioned, so a caller must call check
     * again after layout for a pending state to take effect.
     */
    public void check()
    {
        if(!isLayout()) {
            // not ready, try again later
            return;
        }
        // now layout is ready, so lets get destination
        int destination = getDestination();
        // A destination of 0 is skipped. This happens in UP when the measured height equals
        // originalTopMargin.
        if(destination != 0) {
            // move to the target position
            if(animator == null || !animator.isAnimating()) {
                // this is immediate move to the destination
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.topMargin = destination;
                setLayoutParams(params);
            }
        }

    }

    /**
     * If the view is not laid out yet, the new state is only stored and is applied by a later call
     * to check.
     */
    public void setState(STATE state)
    {
        this.state = state;
        check();
    }

}
