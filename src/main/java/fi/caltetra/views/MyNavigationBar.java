/*
 * Builds a white top bar of the height given to the factory, whose container holds overlapping
 * full-size children: a street line ending just above the middle, a city line starting at the
 * middle, a centered title and two back controls on the left. addNaviContainer must run before any
 * text is set, because setText searches only the container it assigns. Both back controls cast the
 * context to Activity and call onBackPressed, so the bar must be created with an Activity context.
 */
package fi.caltetra.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFontAssets.MyColor;
import fi.caltetra.tools.MyFontAssets.MyFontStyle;

import java.util.Locale;

public class MyNavigationBar extends FrameLayout
{
	int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
	int match = ViewGroup.LayoutParams.MATCH_PARENT;
	
    
    /**
     * Looked up only inside container, so matching numbers in other panels do not clash.
     */
    final int VIEW_BUTTON_BACK = 10000;
    final int VIEW_ADDRESS_STREET = 10001;
    final int VIEW_ADDRESS_CITY = 10002;
    final int VIEW_TITLE = 10003;

    /**
     * Null until addNaviContainer runs; setText and every add helper dereference it.
     */
    private FrameLayout container;
	
	private MyNavigationBar(Context context) 
	{
		super(context);
	}
	
	public MyNavigationBar(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
	}
	
	/**
	 * Null text becomes empty. An id that is not found, or that belongs to a view that is not a
	 * TextView, is ignored.
	 */
	private void setText(int viewid, String text)
	{
		View v = container.findViewById(viewid);
		if(v!=null){
			if(text==null)
				text = "";
			
			if(v instanceof TextView){
				TextView tv = (TextView)v;
				tv.setText(text);
			}
		}
	}

	public void setTitle(String title)
	{
		if(title == null)
			title = "";
		// Upper-casing follows the device's default locale, so letters can map differently between
		// locales.
		title = title.toUpperCase(Locale.getDefault());
		setText(VIEW_TITLE, title);
	}
	
	
	/**
	 * Back icon: its own width, the full bar height, start-aligned and inset by the default
	 * margin; a click throws ClassCastException if the context is not an Activity.
	 */
	private void addButtonBack()
	{
		ImageView b = new ImageView(getContext());
		Drawable img = getResources().getDrawable(R.drawable.if_back);

		b.setImageDrawable(img);
		b.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    	b.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			Activity activity = (Activity) getContext();
  		    activity.onBackPressed();
  		  }
  		});
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(wrap, match);
		layout.gravity = Gravity.START;
		layout.leftMargin = MyScreenTools.getDefaultXMargin(getContext());
		
		container.addView(b,layout);
		
	}
	
	/**
	 * A transparent button three margins wide at the very left edge. It is added after the icon,
	 * so it lies on top and takes taps over the icon. For example, a 48 px margin gives a 144 px
	 * tap strip.
	 */
	private void addButtonBack2()
	{
		Button b = new Button(getContext());
		b.setBackgroundColor(Color.TRANSPARENT);
		
    	b.setOnClickListener(new View.OnClickListener() {
  		  public void onClick(View v) {
  			Activity activity = (Activity) getContext();
  		    activity.onBackPressed();
  		  }
  		});
    	
    	int xmargin = MyScreenTools.getDefaultXMargin(getContext());
    	
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(xmargin*3, match);
		layout.gravity = Gravity.START;
		layout.leftMargin = 0;
		
		container.addView(b,layout);
	}
	
	
	private void addTitleview()
	{
		TextView tv = new TextView(getContext());

		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setHorizontallyScrolling(false);
		tv.setId(VIEW_TITLE);
		tv.setGravity(android.view.Gravity.CENTER);

		Drawable img = getResources().getDrawable(R.drawable.if_back);
		
		int xmargin = MyScreenTools.getDefaultXMargin(getContext());
		// Padding on each side is margin + back-icon width + margin, so the centered title never
		// runs under the icon. For example, a 48 px margin and a 72 px icon give 168 px per side.
		xmargin = xmargin + img.getIntrinsicWidth();		
		xmargin = xmargin + MyScreenTools.getDefaultXMargin(getContext());
		
		int yoffset = (int) MyScreenTools.getDpConversionToPixels(getContext(), 2.0f);
		
		tv.setPadding(xmargin, yoffset, xmargin, 0);		
		
		MyFontStyle style = MyFontAssets.MyFontStyle.GARAGE_BOLD_48;
		MyFontAssets mfa = MyFontAssets.getInstance(getContext());
		Typeface font = mfa.getFont(style);
		int size = mfa.getSize(getContext(),style);
		int color = mfa.getColor(getContext(),MyColor.BLACK);
		tv.setTypeface(font);
		tv.setTextSize(size);
		tv.setTextColor(color);
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(match, match);
		container.addView(tv, layout);	
	}
	
	private void addAddressView(int frame_height)
	{

		TextView tv = new TextView(getContext());
		tv.setId(VIEW_ADDRESS_STREET);
		tv.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		
		int xmargin = MyScreenTools.getDefaultXMargin(getContext());
		Drawable img = getResources().getDrawable(R.drawable.if_back);
		xmargin = xmargin + img.getIntrinsicWidth();
		// Bottom gravity plus bottom padding of half the bar height makes the street text end at
		// the bar's vertical middle.
		tv.setPadding(xmargin, 0, xmargin, frame_height/2);

		MyFontStyle style = MyFontAssets.MyFontStyle.GARAGE_BOLD_40;
		MyFontAssets mfa = MyFontAssets.getInstance(getContext());
		Typeface font = mfa.getFont(style);
		int size = mfa.getSize(getContext(),style);
		int color = mfa.getColor(getContext(),MyColor.BLACK);
		tv.setTypeface(font);
		tv.setTextSize(size);
		tv.setTextColor(color);

		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(match, match);
		container.addView(tv, layout);	
	}
	
	private void addCityView(int frame_height)
	{
		TextView tv = new TextView(getContext());
		tv.setId(VIEW_ADDRESS_CITY);
																																		
		tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		
		int xmargin = MyScreenTools.getDefaultXMargin(getContext());
		Drawable img = getResources().getDrawable(R.drawable.if_back);
		xmargin = xmargin + img.getIntrinsicWidth();

		// With the view one bar high and top padding of half of it, the city text starts at the
		// middle, just below the street line.
		tv.setPadding(xmargin, frame_height/2, xmargin, 0);

		MyFontStyle style = MyFontAssets.MyFontStyle.GARAGE_BOLD_40;
		MyFontAssets mfa = MyFontAssets.getInstance(getContext());
		Typeface font = mfa.getFont(style);
		int size = mfa.getSize(getContext(),style);
		int color = mfa.getColor(getContext(),MyColor.BLACK);
		tv.setTypeface(font);
		tv.setTextSize(size);
		tv.setTextColor(color);

		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(match, frame_height);
		container.addView(tv, layout);	
	}
	
	
	/**
	 * The field must be set before the helpers because they add into it. The add order sets the
	 * drawing order, so the back controls end up above the text views.
	 */
	public void addNaviContainer(int frame_height)
	{
		
		FrameLayout container = new FrameLayout(getContext());
		container.setBackgroundColor(Color.WHITE);
		
		FrameLayout.LayoutParams container_layout = new FrameLayout.LayoutParams(match,match);
		addView(container,container_layout);
		
		this.container = container;

		addAddressView(frame_height);
		addCityView(frame_height);
		addTitleview();
		addButtonBack();
		addButtonBack2();
	}
	
	
	/**
	 * Sets the id and builds the contents before attaching the bar to the parent, full width and
	 * at the given height.
	 */
	public static MyNavigationBar createNavigationPanel(ViewGroup parent,int id, int height)
	{
		MyNavigationBar panel = new MyNavigationBar(parent.getContext());
	
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(match, height);
		  
		panel.setId(id);
		panel.addNaviContainer(height);
		
		parent.addView(panel,flp);
		
		return panel;
	}
	
}
