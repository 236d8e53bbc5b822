/*
 * Shows country flags as a row of tappable images and reports the tapped one to the welcome
 * language-selection activity. The full constructor adds one image per country and sets each
 * child's view id to that country's numeric id, so mapIdToCountry and mapCountryToId tie views to
 * MyCountry values. The second constructor builds a single flag, already drawn as selected. A
 * click stores the id, redraws every child as selected or unselected through highlightSelected,
 * then calls the listener. Layout sizes every flag from the decoded unselected Finland bitmap,
 * which both constructors load before any child is added.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyActivityWelcomeLangSelect;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.childgps.MyApplication.MyCountry;

public class MySelectCountryView extends FrameLayout implements View.OnClickListener {

	/**
	 * These constants serve both as child view ids and as the values passed to countrySelected.
	 */
	public static final int COUNTRY_FI = 0;
	public static final int COUNTRY_SV = 1;
	public static final int COUNTRY_NO = 2;
	/**
	 * calculateSpacing uses this as the number of flags; the single-flag constructor lowers it to
	 * 1.
	 */
	private int countrycount = 3;
	/**
	 * Decoded only for its dimensions: every child is laid out with this bitmap's width, and
	 * getIconHeight reports its height.
	 */
	private Bitmap bm_black   =  null; 
	/**
	 * Id of the last clicked child; it stays 0, the Finland id, until a click.
	 */
	private int selected = 0;
	
	
	private MyActivityWelcomeLangSelect listener = null;

	/**
	 * Creates a view with one unselected flag per country.
	 * 
	 * @param context
	 * @param listener
	 */
	public MySelectCountryView(Context context, MyActivityWelcomeLangSelect listener) {
		super(context);
		this.listener = listener;
		
		bm_black  = BitmapFactory.decodeResource(getResources(), getResourceForCountryUnsel(MyApplication.MyCountry.FI));
		
		for (int i = 0 ; i  < countrycount; i++) {
			ImageView child = new ImageView(context);
			
			// Child index i becomes the country id, so index 0 is FI, 1 is SV and 2 is NO.
			MyCountry c = mapIdToCountry(i);
			int res = getResourceForCountryUnsel(c); 
			child.setImageResource(res);
			child.setId(i);
			child.setOnClickListener(this);
			
			addView(child);
		}
	}

	/**
	 * Creates a view showing only the given country, drawn as selected.
	 * 
	 * @param context
	 * @param listener
	 * @param areSelected
	 */
	public MySelectCountryView(Context context,  MyActivityWelcomeLangSelect listener, MyCountry areSelected) {
		super(context);
		this.listener = listener;
		
		bm_black  = BitmapFactory.decodeResource(getResources(), getResourceForCountryUnsel(MyApplication.MyCountry.FI));
		
		//
		// Only 1 "child" in tiny view
		//
		countrycount = 1;
		
		
		ImageView child = new ImageView(context);
		
		int res = getResourceForCountrySel(areSelected); 
		child.setImageResource(res);
		// Using the country id as the view id lets onClick and highlightSelected map this lone
		// child back to its country.
		int id = mapCountryToId(areSelected);
		child.setId(id);
		child.setOnClickListener(this);
		
		addView(child);
	}

	
	
	static public MyApplication.MyCountry mapIdToCountry(final int id) {
		MyApplication.MyCountry ret = null;
		
		if (id == MySelectCountryView.COUNTRY_FI) {
			ret = MyCountry.FI;
		} else if (id == MySelectCountryView.COUNTRY_SV) {
			ret = MyCountry.SV;
		} else if (id == MySelectCountryView.COUNTRY_NO) {
			ret = MyCountry.NO;
		} else {
			Log.w(MySelectCountryView.class.getName(), "Unknown country id == " + id);
			ret = MyCountry.FI;  // Unknown ids fall back to Finland
		}
		
		return ret;
	}
	
	static public int mapCountryToId(final MyCountry c) {
		int ret = 0;
		
		if (c == MyCountry.FI) {
			ret = 	MySelectCountryView.COUNTRY_FI;
		} else if (c == MyCountry.SV) {
			ret =  	MySelectCountryView.COUNTRY_SV;
		} else if (c == MyCountry.NO) {
			ret =  	MySelectCountryView.COUNTRY_NO;
		} else {
			// An unmatched or null country leaves ret at 0, the Finland id.
			Log.w(MySelectCountryView.class.getName(), "Cant map country" + c);
		} 
		
		return ret;
	}
	
	
	private int getResourceForCountryUnsel(final MyCountry id) {
		// Any other value yields 0, which is not a drawable resource id.
		return id == MyCountry.FI ? R.drawable.if_flag_finland : 
			id == MyCountry.SV ? R.drawable.if_flag_sweden : 
				id == MyCountry.NO ? R.drawable.if_flag_norway : 0;
	}

	private int getResourceForCountrySel(MyCountry id) {
		return id == MyCountry.FI ? R.drawable.if_flag_finland_sel : 
			id == MyCountry.SV ? R.drawable.if_flag_sweden_sel : 
				id == MyCountry.NO ? R.drawable.if_flag_norway_sel : 0;
	}
	
	private int getResourceForCountry(MyCountry id, boolean sel) {
		return sel ?  getResourceForCountrySel(id) : getResourceForCountryUnsel(id);
	}

	
	

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutChildren(l, t, r, b, false);
	}



	/**
	 * Children are placed from the left padding, each one iconwidth wide and the full padded
	 * height tall, with the offset advancing by iconwidth plus spacing.
	 */
	void layoutChildren(int left, int top, int right, int bottom, boolean forceLeftGravity) {
		final int count = getChildCount();
		final int parentLeft = getPaddingLeft();
		
		final int parentRight = right - left - getPaddingRight();
		final int parentTop = getPaddingTop() ;
		final int parentBottom = bottom - top - getPaddingBottom();
		
		final int w = parentRight - parentLeft;
		final int h = parentBottom - parentTop; 
		
		
		final int spacing = calculateSpacing(w);
		int offset = parentLeft;
		
		final int iconwidth = bm_black.getWidth();
		
		// Flags are laid out left to right with equal spacing between them
		for (int i = 0 ; i < count; i ++) {
			View child = getChildAt(i);
			
			child.layout(offset, parentTop, offset+iconwidth, parentTop+h );
			
			offset+=iconwidth + spacing;
		}		
	}
	
	public int getIconHeight() {
		return bm_black == null ? 0 : bm_black.getHeight();
	}
	
	
	/**
	 * Spreads the width left over after countrycount icons across the gaps between flags. For
	 * example, with w=600, icon width 100 and three flags, diff is 300 and spacing is 300/2=150,
	 * which gives left edges at 0, 250 and 500, so the last flag ends at 600. With one flag the
	 * result is half of the leftover width.
	 */
	private int calculateSpacing(int w) {
		final int iconwidth = bm_black.getWidth();
		final int space_taken = countrycount * iconwidth;
		final int diff = w - space_taken;
		if (countrycount > 0) {
			
			if (countrycount == 1 ) {
				w = diff / 2;	
			} else {
				final int spacing = diff / ( countrycount-1);
				w = spacing;
			}
		} 

		return w;
	}
	
	/**
	 * index is compared with child ids, not child positions; the matching child gets its selected
	 * drawable and every other child its unselected one, so repeated calls give the same result.
	 */
	public void highlightSelected(int index) {
		final int e = getChildCount();
		for (int i = 0 ; i  < e; i++) {
			ImageView v = (ImageView)getChildAt(i);
			
			MyCountry c = mapIdToCountry(v.getId());
			
			if (v.getId() == index) {
				v.setImageResource(getResourceForCountry(c, true));	
			} else {
				v.setImageResource(getResourceForCountry(c, false));
			}
		}
	
		invalidate();
	}
	
	public int getStarsgiven() {
		return selected;
	}
	
	
	@Override
	public void onClick(View v) {
		
		// The clicked view's id is the country id set at construction.
		selected = v.getId();
		
		highlightSelected(selected);
		
		// The listener is used without a null check; both constructors store whatever is passed
		// in.
		listener.countrySelected(selected);
		
	}
}
