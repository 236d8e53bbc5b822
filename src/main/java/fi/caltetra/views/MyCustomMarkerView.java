/*
 * Inflates the custom_map_marker layout into this LinearLayout from both constructors, so a marker
 * made in code and one made from XML get the same child views.
 */
package fi.caltetra.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import fi.caltetra.R;

public class MyCustomMarkerView extends LinearLayout
{

    public MyCustomMarkerView(Context context)
    {
        super(context);
        initCustomViews();
    }

    public MyCustomMarkerView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initCustomViews();
    }

    private void initCustomViews()
    {
        LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.custom_map_marker, this);
    }

}
