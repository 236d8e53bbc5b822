/*
 * Builds a map callout from the custom_map_annotation layout, with a title, a body sentence that
 * includes a street address, a confirm button and a cancel text view. Both constructors go through
 * initCustomViews, which inflates the layout into this view, sizes the main layout from the screen
 * width and applies fonts. When animation is requested, the view starts hidden and a handler fades
 * it in 500 ms later. Callers attach actions with setYesClickListener and setCancelClickListener,
 * which find the buttons by id.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;

/**
 * This class contains the MyCustomCalloutView functionality which represents a custom map annotation
 * with a confirm button and a cancel button.
 */
public class MyCustomCalloutView extends LinearLayout
{
    private Context mContext = null;

    public MyCustomCalloutView(Context context, String streetAddress, boolean makeAnimation)
    {
        super(context);
        initCustomViews(context, streetAddress, makeAnimation);
    }

    /**
     * When created from XML, the body gets an empty address and the fade-in is always enabled.
     */
    public MyCustomCalloutView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        mContext = context;
        initCustomViews(context, "", true);
    }

    private void initCustomViews(Context context, String streetAddress, boolean makeAnimation)
    {
        mContext = context;
        // Inflating with this as the root attaches the layout's views under this LinearLayout,
        // which lets the findViewById calls below find them.
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.custom_map_annotation, this);
        // mContext is assigned on the line above, and this must happen first because the sizing
        // method reads it.
        setLayoutDimensionsToFitScreen();
        TextView popUpTitleTV = (TextView) findViewById(R.id.title_tv);
        popUpTitleTV.setTypeface(getSpecificTextFont(true, false));

        TextView bodyTextView = (TextView) findViewById(R.id.annotation_body_tv);
        // The street address fills the placeholder in the Add_poi_body format string.
        bodyTextView.setText(context.getString(R.string.Add_poi_body, streetAddress));
        bodyTextView.setTypeface(getSpecificTextFont(false, false));

        Button confirmButton = (Button) findViewById(R.id.if_popup_yes_btn);
        // Clearing the transformation method shows the confirm label in its own letter case, not
        // the one the theme would apply.
        confirmButton.setTransformationMethod(null);
        confirmButton.setTypeface(getSpecificTextFont(false, true));

        TextView cancelButton = (TextView) findViewById(R.id.if_popup_cancel_btn);
        cancelButton.setTypeface(getSpecificTextFont(false, true));

        if (makeAnimation)
        {
            // GONE takes the callout out of layout until animateLayout makes it visible.
            setVisibility(View.GONE);
            // A Handler built with no arguments posts to the looper of the constructing thread, so
            // this must run on a thread that has one, normally the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    animateLayout();
                }
            }, 500);
        }
    }

    /**
     * Get the specific text font depending on the given parameters.
     *
     * @param isTitle  determines if the given text view is a title
     * @param isButton determines if the given text view is a button
     * @return the specific font as a Typeface from the MyFontAssets.
     */
    private Typeface getSpecificTextFont(boolean isTitle, boolean isButton)
    {
        MyFontAssets.MyFontStyle textStyle;

        if (isTitle)
        {
            textStyle = MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_30;
        }
        else if (isButton)
        {
            textStyle = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30;
        }
        else
        {
            textStyle = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_36;
        }

        MyFontAssets fontAssets = MyFontAssets.getInstance(getContext());
        return fontAssets.getFont(textStyle);
    }

    /**
     * Starts fully transparent, then fades to opaque over 200 ms. Passing a null listener clears
     * any listener left on the view's shared property animator.
     */
    private void animateLayout()
    {
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        animate()
                .alpha(1f)
                .setDuration(200)
                .setListener(null);
    }

    /**
     * The width follows the screen width in dp minus a 40 margin, both passed through
     * MyApplication.convertDpToPx.
     */
    private void setLayoutDimensionsToFitScreen()
    {
        // The width in pixels divided by the density gives the width in dp. For example, 1080 px
        // at density 3.0 gives 360 dp.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        float widthInDP = displayMetrics.widthPixels / displayMetrics.density;

        // The main view which contains all the others as well
        View mainView = findViewById(R.id.main_layout);
        ViewGroup.LayoutParams params = mainView.getLayoutParams();
        final int margin = MyApplication.convertDpToPx(mContext, 40);
        params.width = MyApplication.convertDpToPx(mContext, widthInDP) - margin;
        mainView.setLayoutParams(params);
    }

    /**
     * Replaces any listener set earlier on the cancel view.
     */
    public void setCancelClickListener(OnClickListener cancelClickListener)
    {
        View cancelButton = findViewById(R.id.if_popup_cancel_btn);
        cancelButton.setOnClickListener(cancelClickListener);
    }

    /**
     * Replaces any listener set earlier on the confirm button.
     */
    public void setYesClickListener(OnClickListener yesClickListener)
    {
        View yesButton = findViewById(R.id.if_popup_yes_btn);
        yesButton.setOnClickListener(yesClickListener);
    }
}
