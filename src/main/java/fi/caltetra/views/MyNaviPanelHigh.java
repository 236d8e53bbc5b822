/*
 * Builds a fixed-height navigation header with a square icon on the left and, to its right, a
 * large distance line stacked above a smaller street line. createNavigationPanel creates all the
 * child views, stores them in the three package fields and returns the panel without attaching it
 * to the parent. The setters write into those stored views, so they need a panel built by the
 * factory, not one inflated through the attribute constructor.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.fragment.MyFragmentMain;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFontAssets.MyColor;
import fi.caltetra.tools.MyFontAssets.MyFontStyle;

import java.io.File;

public class MyNaviPanelHigh extends FrameLayout
{
	static private int match = ViewGroup.LayoutParams.MATCH_PARENT;
	
	/**
	 * These stay null until createNavigationPanel fills them, and each setter below dereferences
	 * one of them.
	 */
	TextView distance_textview= null;
	TextView street_textview = null;
	ImageView icon_view = null;
	
	private MyNaviPanelHigh(Context context) 
	{
		super(context);
		
	}
	
	public MyNaviPanelHigh(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
		
	}

	/**
	 * Throws NullPointerException if the panel was not built by createNavigationPanel; the context
	 * argument is not read.
	 */
	public void setDistanceString(Context context, String distanceString)
	{
		distance_textview.setText(distanceString);
	}
	
	public void setStreetString(Context context, String streetString)
	{
		street_textview.setText(streetString);
	}
	
	/**
	 * A null path leaves the current image as it is. A path to a missing file clears the image,
	 * because resource id 0 means no drawable. An unreadable file decodes to null, which also
	 * clears it.
	 */
	public void setIcon(String imagePath)
	{
		if(imagePath!=null){
			File imgFile = new  File(imagePath);
			
			if(imgFile.exists()){
				Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
				icon_view.setImageBitmap(myBitmap);
			}else{
				icon_view.setImageResource(0);
			}
		}
	}
	
	/**
	 * Font and size follow the style, but the color is black for every style; setTextSize with a
	 * plain number is taken as scaled pixels (sp).
	 */
	public static void styleTextView(Context ctx, MyFontStyle style, TextView view)
	{
		Typeface font = MyFontAssets.getInstance(ctx).getFont(style);
		int color = MyFontAssets.getInstance(ctx).getColor(ctx, MyColor.BLACK);
		int size = MyFontAssets.getInstance(ctx).getSize(ctx,style);
		view.setTextColor(color);
		view.setTypeface(font);
		view.setTextSize(size);
	}
	

	
	/**
	 * The parent supplies only the context; the caller must add the returned panel itself. The
	 * height is 100dp, and the icon is that height minus a margin above and below. For example, at
	 * 3 px per dp with a 16 px margin, height 300 gives an icon of 268 px square.
	 */
	public static MyNaviPanelHigh createNavigationPanel(ViewGroup parent)
	{
		Point screen = MyApplication.getInstance().getScreenDimensions();
		MyNaviPanelHigh panel = new MyNaviPanelHigh(parent.getContext());
		int height = (int) MyScreenTools.getDpConversionToPixels(parent.getContext(), 100.0f);
		
		int defaultmargin = MyScreenTools.getDefaultXMargin(parent.getContext());
		int icon_dimension = height - defaultmargin*2;
		
		


		FrameLayout inner_container = new FrameLayout(parent.getContext());
		inner_container.setPadding(defaultmargin,defaultmargin,defaultmargin,defaultmargin);
		FrameLayout.LayoutParams innerparams = new FrameLayout.LayoutParams(match,match);
		panel.addView(inner_container, innerparams);

		
		panel.icon_view = new ImageView(panel.getContext()); 
		panel.icon_view.setBackgroundColor(Color.WHITE);
		panel.icon_view.setScaleType(ImageView.ScaleType.FIT_START);
		FrameLayout.LayoutParams icon_view_layout = new FrameLayout.LayoutParams(icon_dimension,icon_dimension);
		
		panel.icon_view.setId(MyFragmentMain.NAVIPANEL_ICON_ID);
		inner_container.addView(panel.icon_view,icon_view_layout);

		// calculate rest of the width
		int distance_width = screen.x - (3*defaultmargin + icon_dimension);
		int distance_xoffset = 2*defaultmargin + icon_dimension;
		
		MyFontStyle distance_style = MyFontAssets.MyFontStyle.GARAGE_BOLD_NAVI_BIG;
		MyFontStyle street_style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30;
		
		panel.distance_textview = new TextView(panel.getContext());
		styleTextView(parent.getContext(), distance_style, panel.distance_textview);
		
		// Distance takes 60% and street 40% of the icon height, stacked by giving the street row a
		// top margin equal to the distance height. For example, icon 268 gives 160 + 107 = 267, so
		// integer division can lose a pixel.
		int distanceheight = (icon_dimension*6)/10;
		FrameLayout.LayoutParams distance_layout = new FrameLayout.LayoutParams(distance_width, distanceheight);
		distance_layout.leftMargin = distance_xoffset;
		
		inner_container.addView(panel.distance_textview, distance_layout);
		
		panel.street_textview = new TextView(panel.getContext());
		styleTextView(parent.getContext(), street_style, panel.street_textview);
		// Bottom gravity keeps the street text against the bottom edge of its 40% band.
		panel.street_textview.setGravity(Gravity.BOTTOM);
		
		int streetheight = (icon_dimension*4)/10;
		FrameLayout.LayoutParams street_layout = new FrameLayout.LayoutParams(distance_width, streetheight);
		street_layout.leftMargin = distance_xoffset;
		street_layout.topMargin = distanceheight;
		
		inner_container.addView(panel.street_textview, street_layout);
		
		
		return panel;
	}
	
	/**
	 * Paints a bitmap at its natural size at the view's top-left corner. Overriding draw without
	 * calling super means only the bitmap is painted, with no background.
	 */
	public static class MyImageView extends View
	{
		Bitmap bm=null;
		Paint paint=null;
		public MyImageView(Context context)
		{
			super(context);
			paint=new Paint();
		}

		public void setImageBitmap(Bitmap bm)
		{
			this.bm = bm;
			// Requests a redraw so the new bitmap appears on the next frame; passing null leaves
			// the view blank.
			invalidate();
		}
		
		public void draw(Canvas canvas)
		{
            if(bm!=null){
            	canvas.drawBitmap(bm, 0, 0, paint);
            }
			
		}
	}
	
	
	
}
