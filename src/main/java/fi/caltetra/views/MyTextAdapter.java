/*
 * List adapter that renders ArcGisParcelableResult items as rows showing a bold address line, a
 * gray city line and a right-pointing arrow. getView builds a new row through createContainerView,
 * createTextViews and addArrow only when no recycled view is given. It then looks up the children
 * by fixed ids to refresh the texts and the arrow's visibility, so any recycled row must have been
 * built by this adapter. The item list is held by reference; clear and add change it and notify
 * observers so the list redraws.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.tools.MyFontAssets;

import java.util.ArrayList;
import java.util.List;

public class MyTextAdapter extends BaseAdapter {
	/**
	 * Fixed ids are assigned to row children so findViewById can find them again in a recycled
	 * row; the three values are consecutive.
	 */
	final int tv_address_id = 989898;
	final int tv_city_id = tv_address_id+1;
	final int iv_arrow = tv_address_id+2;
	private List<ArcGisParcelableResult> objects = null;
	private final Context context;
	private int match = ViewGroup.LayoutParams.MATCH_PARENT;
	private int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * Read and written only by the package-private accessors; building a row does not look at it.
	 */
	private boolean isHistory = false;
	
	
	public MyTextAdapter(Context context, List<ArcGisParcelableResult> objects) {
		// A null list is replaced with an empty one so that getCount, clear and add work.
		if (objects == null) {
			objects = new ArrayList<ArcGisParcelableResult>();
		}
		
		this.context = context;

		// The caller's list is stored, not copied, so changes made through clear or add also show
		// in the caller's list.
		this.objects = objects;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
	
	boolean isHistory() {
		return isHistory;
	}
	
	/**
	 * The arrow view is as wide as the drawable's intrinsic width and fills the row height. It
	 * sits at the right edge, inset by the default horizontal margin, and is drawn centered
	 * without scaling.
	 */
	private void addArrow(Drawable r, FrameLayout fl) {
		int w = r.getIntrinsicWidth();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w , match);
		params.rightMargin = MyScreenTools.getDefaultXMargin(context);
		params.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(r);
		imageView.setScaleType(ImageView.ScaleType.CENTER);
		imageView.setId(iv_arrow);
		
		fl.addView(imageView,  params);
		
	}
	
	
	private FrameLayout createContainerView(int position, ViewGroup parent) {
		
		// The text column is added first at full width, then the arrow is drawn over its right
		// side.
		FrameLayout container = new FrameLayout(parent.getContext());
		
		LinearLayout textViews = createTextViews(position, parent);
		container.addView(textViews, new FrameLayout.LayoutParams(match, wrap)); 
		
		// Add Arrow
		{
			int res = R.drawable.if_arrow_list_right;
			Drawable r = context.getResources().getDrawable(res);
			addArrow(r, container);
		}
		
		
		return container;
	}

	private LinearLayout createTextViews(int position, ViewGroup parent) {

		ArcGisParcelableResult obj = objects.get(position);
		
		String address =  obj.getAddress(); 
		String city =  obj.getCity();

		int margin =  MyScreenTools.getDefaultXMargin(context);
		
		// 2 dp are converted to pixels and used as top and bottom padding.
		int topmargin =  (int)MyScreenTools.getDpConversionToPixels(parent.getContext(), 2);
		
		LinearLayout lltop = new LinearLayout(parent.getContext());
		// The right padding plus each line's right margin keep the text away from the right edge.
		lltop.setPadding(0, topmargin, margin, topmargin);
		lltop.setBackgroundColor(Color.WHITE);
		lltop.setOrientation(LinearLayout.VERTICAL);
		
		
		MyFontAssets mfa = MyFontAssets.getInstance(context);
		
		Typeface font1 = mfa.getFont(MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_30);
		int fontsize1 = mfa.getSize(context, MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_30);
		int fontcolor1 = mfa.getColor(context, MyFontAssets.MyColor.BLACK);
		
		Typeface font2 = mfa.getFont(MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_26);
		int fontsize2 = mfa.getSize(context, MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_26);
		int fontcolor2 = mfa.getColor(context, MyFontAssets.MyColor.GRAY);
		
		LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(match, wrap);
		LinearLayout.LayoutParams ll_params2 = new LinearLayout.LayoutParams(match, wrap);
		ll_params.leftMargin = margin;
		ll_params.rightMargin = margin;
		
		ll_params2.leftMargin = margin;
		ll_params2.rightMargin = margin;
		
		// Tyyppi yksi
		{
			TextView tv_streetname = new TextView(context);

			tv_streetname.setTypeface(font1);
			tv_streetname.setTextColor(fontcolor1);
			// setTextSize with a single argument reads the value as scaled pixels.
			tv_streetname.setTextSize(fontsize1);
			tv_streetname.setGravity(Gravity.CENTER_VERTICAL);
			tv_streetname.setText(address);
			
			lltop.addView(tv_streetname, ll_params);
			
			// The id lets getView find this text view again
			tv_streetname.setId(tv_address_id);
		}
		
		// Tyyppi kaksi
		{
			TextView tv_city = new TextView(context);
			
			tv_city.setTypeface(font2);
			tv_city.setTextColor(fontcolor2);
			tv_city.setTextSize(fontsize2);
			tv_city.setGravity(Gravity.CENTER_VERTICAL);
			tv_city.setText(city);
			
			lltop.addView(tv_city, ll_params2);
			
			// The id lets getView find this text view again
			tv_city.setId(tv_city_id);
		}
		
		return lltop;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArcGisParcelableResult obj = objects.get(position);

		// Casting a null convertView yields null, so the null check below still decides whether to
		// build a new row.
		FrameLayout framelayout = (FrameLayout) convertView;
		
		if (convertView == null) { 
			
			framelayout = createContainerView(position, parent);
		} 

		// The arrow is shown only when the result has a non-empty name; the visibility is set
		// again on every call, so a recycled row never keeps a stale state.
		ImageView arrowview = (ImageView)framelayout.findViewById(iv_arrow);
		
		// Arrow is hidden for results without a name
		int status = View.VISIBLE;
		if (obj.getName() == null || obj.getName().length() == 0) {
			status = View.INVISIBLE;
		} 
		
		if (arrowview != null) {
			arrowview.setVisibility(status);
		}
		
		// Both texts are rewritten even on a freshly built row, because a recycled row still holds
		// the previous item's address and city.
		TextView tv_address = (TextView) framelayout.findViewById(tv_address_id);
		String address =  obj.getAddress();
		tv_address.setText(address);

		TextView tv_city = (TextView) framelayout.findViewById(tv_city_id);
		String city =  obj.getCity();
		tv_city.setText(city);

		
		return framelayout;
	}

	public void clear() {
		// Both mutators call notifyDataSetChanged so that attached list views query getCount and
		// getView again.
		objects.clear();
		notifyDataSetChanged();
	}

	public void add(ArcGisParcelableResult s) {
		objects.add(s);
		notifyDataSetChanged();
	}
	
	

}
