/*
 * Static helpers that build the app's screens in code instead of XML. One helper sets an activity
 * to portrait and full screen, two return white root containers, and the rest create styled
 * widgets. The add* helpers attach what they build to a caller-supplied LinearLayout, so views
 * appear in the order of the calls. The create* helpers return a view for the caller to place,
 * except createButton, which also attaches when given a layout. Sizes come from dp conversions or
 * from the screen dimensions held by MyApplication, and fonts and colours come from the
 * MyFontAssets singleton.
 */
package fi.caltetra.activity.welcome;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.InputType;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFontAssets.MyColor;
import fi.caltetra.tools.MyFontAssets.MyFontStyle;
import fi.caltetra.views.MyNavigationBar;

public class MyScreenTools {
	/**
	 * Shorthand for the layout sizes; the same values also serve FrameLayout.LayoutParams, because
	 * both classes inherit these constants from ViewGroup.LayoutParams.
	 */
	private final static int match = LinearLayout.LayoutParams.MATCH_PARENT;
	private final static int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;	
			
	/**
	 * The activity must have a support action bar, because getSupportActionBar() returns null when
	 * the theme provides none and the hide() call would then throw.
	 */
	public static void defInitForActivity(ActionBarActivity activity) {
		//Disable rotation
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//FULLSCREEN
		int fullescreeen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// Passing the flag as both value and mask changes only the fullscreen bit and leaves the
		// window's other flags as they were.
		activity.getWindow().setFlags(fullescreeen, fullescreeen);
		//remove title bar.
		activity.getSupportActionBar().hide();
	}
	/**
	 * Vertical white root filling both axes; its params are FrameLayout ones, which suit a
	 * FrameLayout parent.
	 */
	public static LinearLayout createDefaultLayout(Context ctx) {
		LinearLayout topLayout = new LinearLayout(ctx);
		topLayout.setBackgroundColor(Color.WHITE);
		topLayout.setOrientation(LinearLayout.VERTICAL);		
		FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(match, match);
		topLayout.setLayoutParams(main_params);
		return topLayout;
	}
	public static ScrollView createDefaultScrollViewLayout(Context ctx) {
		ScrollView topLayout = new ScrollView(ctx);
		topLayout.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams main_params = new FrameLayout.LayoutParams(match, match);
		topLayout.setLayoutParams(main_params);
		return topLayout;
	}	
	public static int getDefaultButtonHeight(Context ctx) {
		int buttonheight;
		// A fixed 50 dp; at density 2.0 this gives 100 px, and the int cast truncates any
		// fraction.
		buttonheight = (int)MyScreenTools.getDpConversionToPixels(ctx, 50);
		return buttonheight;
	} 
	public static int getDefaultNavbarHeight(Context ctx) {
		Point screen = MyApplication.getInstance().getScreenDimensions();
		// One tenth of the screen height in pixels, using integer division; for example, 1920
		// gives 192.
		int ret = screen.y*1/10;
		return ret;
	}
	/**
	 * applyDimension multiplies by the display density; for example, 20 dp at density 1.5 gives
	 * 30.0 px.
	 */
	public static float getDpConversionToPixels(Context ctx, float value) {
		Resources resources = ctx.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
		return px;
	}
	//returns button to receive button updates.
	public static Button createButton(Context ctx, OnClickListener ocl, LinearLayout ll, int resid) {
		Point screen = MyApplication.getInstance().getScreenDimensions();
		// The button is two thirds of the screen width; for example, 1080 px gives 720 px.
		int x = screen.x*2/3;
		int form_button_width = x;
		int form_button_height = LinearLayout.LayoutParams.WRAP_CONTENT;
		LinearLayout.LayoutParams button_layout = new LinearLayout.LayoutParams(form_button_width, form_button_height);
		button_layout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		
		// The text colour comes from the background-colour resource, and the selector drawable set
		// below paints the button itself.
		int bgcolor = ctx.getResources().getColor(R.color.if_bg_color);
		@SuppressWarnings("deprecation")
		Drawable button_drawable1 = ctx.getResources().getDrawable(R.drawable.if_button_bg_selector);
	    Button agreeButton = new Button(ctx);
		agreeButton.setTextColor(bgcolor);
		agreeButton.setBackgroundDrawable(button_drawable1);
		Typeface font = MyFontAssets.getInstance(ctx).getFont(MyFontStyle.OPEN_SANS_REGULAR_30);
		agreeButton.setTypeface(font);
		agreeButton.setOnClickListener(ocl);
		String str = ctx.getResources().getString(resid);
		agreeButton.setText(str);
		// With a null layout the button is only built, so the caller must add it and button_layout
		// goes unused.
		if(ll != null) {
			ll.addView(agreeButton, button_layout);
		}
		return agreeButton;
	}
	/**
	 * Adds a 1 px gray line. A bare View measured with WRAP_CONTENT takes the width the parent
	 * offers, so the line spans the layout less the 20 dp margins on each side.
	 */
	public static void addSeparatorView(LinearLayout ll) {
		Context ctx = ll.getContext();
		int xmargin = getDefaultXMargin(ctx);
		View separator = new View(ctx);
		int color = MyFontAssets.getInstance(ctx).getColor(ctx, MyColor.GRAY);
		separator.setBackgroundColor(color);
		final LinearLayout.LayoutParams s_params = new LinearLayout.LayoutParams(wrap, 1);
		s_params.leftMargin = xmargin;
		s_params.rightMargin = xmargin;
		ll.addView(separator,s_params);		
	}
	/**
	 * The same gray line with no margins, running the full width offered by the layout.
	 */
	public static void addSeparatorViewNoMargin(LinearLayout ll) {
		Context ctx = ll.getContext();
		View separator = new View(ctx);
		int color = MyFontAssets.getInstance(ctx).getColor(ctx, MyColor.GRAY);
		separator.setBackgroundColor(color);
		final LinearLayout.LayoutParams s_params = new LinearLayout.LayoutParams(wrap, 1);
		ll.addView(separator,s_params);		
	}	
	/**
	 * Adds a coloured block h pixels high, inset by the default margin on both sides. The view is
	 * returned so the caller can change it later.
	 */
	public static View addSpaceView(LinearLayout ll, int color, int h) {
		View separator = new View(ll.getContext());
		separator.setBackgroundColor(color);
		int margin = getDefaultXMargin(ll.getContext());
		separator.setPadding(margin, 0, margin, 0);
		final LinearLayout.LayoutParams s_params = new LinearLayout.LayoutParams(match, h);
		s_params.leftMargin = margin;
		s_params.rightMargin = margin;
		ll.addView(separator,s_params);
		return separator;
	}
	/**
	 * Uses the default button spacing of 20 dp as the height.
	 */
	public static void addSpaceView(LinearLayout ll, int color) {
		int buttonspace = getDefaultButtonSpace(ll.getContext());
		addSpaceView(ll, color, buttonspace);
	}
	/**
	 * The navigation panel is one tenth of the screen high. A full-width 1 px gray line is
	 * appended straight after it, so the line sits below the bar only if nothing else is added in
	 * between.
	 */
	public static void createNavbar(Context ctx, LinearLayout ll, String title) {
		int height = MyScreenTools.getDefaultNavbarHeight(ctx);
		MyNavigationBar bar = MyNavigationBar.createNavigationPanel(ll, 0, height);
		bar.setTitle(title);
		
		View separator = new View(ctx);
		int color = MyFontAssets.getInstance(ctx).getColor(ctx, MyColor.GRAY);
		separator.setBackgroundColor(color);
		final LinearLayout.LayoutParams s_params = new LinearLayout.LayoutParams(match, 1);
		ll.addView(separator,s_params);
	}
	
	/**
	 * Wraps a WebView in a ScrollView of fixed pixel height and appends it to the layout. The page
	 * comes from the app's assets under html/, named by htmlfile.
	 */
	public static void addWebView(Context ctx, LinearLayout ll, int height, String htmlfile) {
		int margin = getDefaultXMargin(ctx);
		ScrollView scroll = new ScrollView(ctx);
		scroll.setPadding(margin, 0, margin, 0);
		scroll.setScrollbarFadingEnabled(false);
		scroll.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams sparams = new FrameLayout.LayoutParams(match, height);
		scroll.setLayoutParams(sparams);		
		scroll.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_INSET); 
		WebView web = new WebView(ctx);
		int xmargin = getDefaultXMargin(ctx);
		// This vertical padding is raw pixels, not converted from dp like the horizontal margin.
		int ymargin = 10;
		web.setPadding(xmargin, ymargin, xmargin, ymargin);
		WebSettings webs = web.getSettings();
		webs.setLoadWithOverviewMode(true);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, wrap);
		scroll.addView(web, params);
		ll.addView(scroll);
		// The load is started after the view tree is assembled; the page then renders into the
		// already attached WebView.
		web.loadUrl("file:///android_asset/html/"+htmlfile);
	}
	/**
	 * Html.fromHtml turns the markup in text into styled spans. The ScrollView's top and bottom
	 * padding equals the 20 dp horizontal margin, and the TextView carries the side padding.
	 */
	public static void addScrollableHtmlTextView(Context ctx, LinearLayout ll, int height, String text) {
		MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_30;
		Typeface nfont = MyFontAssets.getInstance(ctx).getFont(MyFontStyle.OPEN_SANS_REGULAR_30);
		int textsize = MyFontAssets.getInstance(ctx).getSize(ctx, style);
		int xmargin = getDefaultXMargin(ctx);
		int ymargin = xmargin;
		ScrollView scroll = new ScrollView(ctx);
		scroll.setPadding(0, ymargin, 0, ymargin);
		scroll.setScrollbarFadingEnabled(false);
		scroll.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams sparams = new FrameLayout.LayoutParams(match, height);
		scroll.setLayoutParams(sparams);
		scroll.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY); 
		TextView tv = new TextView(ctx);
		tv.setText(Html.fromHtml(text));
		tv.setPadding(xmargin, 0, xmargin, 0);
		tv.setTypeface(nfont, Typeface.NORMAL);
		// The value from getSize is passed to setTextSize, which interprets it as scaled pixels
		// (sp).
		tv.setTextSize(textsize);
		int black = MyFontAssets.getInstance(ctx).getColor(ctx, MyColor.BLACK);
		tv.setTextColor(black);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, wrap);
		scroll.addView(tv, params);
		ll.addView(scroll);
	}
	/**
	 * Shows plain text in a fixed-height scroll box, with links found automatically. Padding is 20
	 * dp at the sides and 10 dp at the top and bottom.
	 */
	public static void addScrollableTextView(Context ctx, LinearLayout ll, int height, String text) {
		MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_30;
		Typeface nfont = MyFontAssets.getInstance(ctx).getFont(MyFontStyle.OPEN_SANS_REGULAR_30);
		int textsize = MyFontAssets.getInstance(ctx).getSize(ctx, style);
		ScrollView scroll = new ScrollView(ctx);
		scroll.setScrollbarFadingEnabled(false);
		scroll.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams sparams = new FrameLayout.LayoutParams(match, height);
		scroll.setLayoutParams(sparams);		
		scroll.setScrollBarStyle(android.view.View.SCROLLBARS_INSIDE_OVERLAY); 
		TextView tv = new TextView(ctx);
		// The auto-link mask is applied when text is set, so it must come before setText or the
		// links are not detected.
		tv.setAutoLinkMask(Linkify.ALL);
		tv.setText(text);
		int xmargin = getDefaultXMargin(ctx);
		int ymargin = (int) getDpConversionToPixels(ctx, 10);
		tv.setPadding(xmargin, ymargin, xmargin, ymargin);
		tv.setTypeface(nfont, Typeface.NORMAL);
		tv.setTextSize(textsize);
		int black = MyFontAssets.getInstance(ctx).getColor(ctx, MyColor.BLACK);
		tv.setTextColor(black);
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, wrap);
		scroll.addView(tv, params);
		ll.addView(scroll);
	}	
	/**
	 * 20 dp side margin shared by nearly every helper here. It is kept separate from the button
	 * spacing although the two currently match.
	 */
	public static int getDefaultXMargin(Context ctx) {
		int ret = (int) getDpConversionToPixels(ctx, 20);
		return ret;
	}
	public static int getDefaultButtonSpace(Context ctx) {
		int ret = (int) getDpConversionToPixels(ctx, 20);
		return ret;
	}	
	/**
	 * Centres the text horizontally in the fixed 30-style font. The view id lets the activity find
	 * the view later with findViewById.
	 */
	public static void addTextViewCentered(LinearLayout ll, String text, int viewid) {
		TextView tv = new TextView(ll.getContext());
		tv.setId(viewid);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		int xmargin = getDefaultXMargin(ll.getContext());
		tv.setPadding(xmargin, 0, xmargin, 0);
		Context ctx = ll.getContext();
		MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_30;
		Typeface font = MyFontAssets.getInstance(ctx).getFont(MyFontStyle.OPEN_SANS_REGULAR_30);
		int textsize = MyFontAssets.getInstance(ctx).getSize(ctx, style);
		tv.setTypeface(font);
		tv.setTextSize(textsize);
		int black = MyFontAssets.getInstance(ll.getContext()).getColor(ll.getContext(), MyColor.BLACK);
		tv.setTextColor(black);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, wrap);
		ll.addView(tv, params);		
	}
	/**
	 * Same as createTextView but with link detection. The mask is set before setText so that
	 * setText finds the links.
	 */
	public static TextView createTextViewAutoLink(Context context, MyFontAssets.MyFontStyle style, String text, int viewid) {
		TextView tv = new TextView(context);
		tv.setAutoLinkMask(Linkify.ALL);
		tv.setId(viewid);
		tv.setText(text);
		tv.setGravity(Gravity.START);
		int xmargin = getDefaultXMargin(context);
		tv.setPadding(xmargin, 0, xmargin, 0);
		MyFontAssets mfa = MyFontAssets.getInstance(context);
		Typeface font = mfa.getFont(style);
		int size = mfa.getSize(context, style);
		int color = mfa.getColor(context, MyFontAssets.MyColor.BLACK);
		tv.setTypeface(font);
		tv.setTextSize(size);
		tv.setTextColor(color);
		return tv;
	}
	/**
	 * Returns a black, start-aligned view with 20 dp side padding, styled from the given font
	 * style. The view is not attached.
	 */
	public static TextView createTextView(Context context, MyFontAssets.MyFontStyle style, String text, int viewid) {
		TextView tv = new TextView(context);
		tv.setId(viewid);
		tv.setText(text);
		tv.setGravity(Gravity.START);
		int xmargin = getDefaultXMargin(context);
		tv.setPadding(xmargin, 0, xmargin, 0);
		MyFontAssets mfa = MyFontAssets.getInstance(context);
		Typeface font = mfa.getFont(style);
		int size = mfa.getSize(context, style);
		int color = mfa.getColor(context, MyFontAssets.MyColor.BLACK);
		tv.setTypeface(font);
		tv.setTextSize(size);
		tv.setTextColor(color);
		return tv;
	}	
	/**
	 * Overrides the START gravity from createTextView with CENTER, so the text is centred on both
	 * axes.
	 */
	public static TextView addTextViewCentered(LinearLayout ll, MyFontAssets.MyFontStyle style, String text, int viewid) {
		TextView tv = createTextView(ll.getContext(), style, text, viewid);
		tv.setGravity(Gravity.CENTER);		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, wrap);
		ll.addView(tv, params);
		return tv;
	}		
	
	public static TextView addTextView(LinearLayout ll, String text, int viewid) {
		MyFontAssets.MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_30;
		TextView tv = createTextView(ll.getContext(), style, text, viewid);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, wrap);
		ll.addView(tv, params);
		return tv;
	}
	/**
	 * Adds a linkified, start-aligned text view in the default 30 font style.
	 */
	public static TextView addTextViewAutoLink(LinearLayout ll, String text, int viewid) {
		MyFontAssets.MyFontStyle style = MyFontStyle.OPEN_SANS_REGULAR_30;
		TextView tv = createTextViewAutoLink(ll.getContext(), style, text, viewid);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(match, wrap);
		ll.addView(tv, params);
		return tv;
	}	
	/**
	 * The default row height is 20 dp × 5 / 2, which is 50 dp; for example, at 40 px per 20 dp
	 * this gives 100 px.
	 */
	public static View createSelectionView(Context ctx, OnClickListener ocl, String text, int viewid) {
		int h = getDefaultButtonSpace(ctx)*5/2;
		return createSelectionView(ctx, ocl, h, text, viewid);
	}
	/**
	 * Row label in green 34-style text, vertically centred in the row height.
	 */
	private static TextView createSelectionTextView(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		int xmargin = getDefaultXMargin(context);
		tv.setPadding(xmargin, 0, xmargin, 0);
		MyFontAssets mfa = MyFontAssets.getInstance(context);
		Typeface font = mfa.getFont(MyFontStyle.OPEN_SANS_REGULAR_34);
		int size = mfa.getSize(context, MyFontStyle.OPEN_SANS_REGULAR_34);
		int color = mfa.getColor(context, MyFontAssets.MyColor.GREEN);
		tv.setTypeface(font);
		tv.setTextSize(size);
		tv.setTextColor(color);
		return tv;
	}	
	/**
	 * Builds a clickable FrameLayout row that stacks three children: the label, a 1 px light-gray
	 * line at the top edge and a right-arrow icon. The whole row forwards clicks to ocl, and its
	 * id lets a shared listener tell rows apart.
	 */
	public static View createSelectionView(Context ctx, OnClickListener ocl, int height, String text, int viewid) {
		Point screen = MyApplication.getInstance().getScreenDimensions();
		int xmarg = MyScreenTools.getDefaultXMargin(ctx);
		int h = height;
		
		FrameLayout fl = new FrameLayout(ctx);
		fl.setOnClickListener(ocl);
		fl.setId(viewid);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(match, h);
		fl.setLayoutParams(params);
		LayoutParams tvparams = new LayoutParams(match, h);
		tvparams.rightMargin = xmarg;
		TextView tv = createSelectionTextView(ctx, text);
		fl.addView(tv,tvparams);
		View separator = new View(fl.getContext());
		int color = ctx.getResources().getColor(R.color.if_light_gray);
		separator.setBackgroundColor(color);
		final FrameLayout.LayoutParams s_params = new FrameLayout.LayoutParams(match, 1);
		s_params.leftMargin = xmarg;
		s_params.rightMargin = xmarg;
		fl.addView(separator,s_params);
		// Arrow icon placed at the right edge of the row
		ImageView iv = new ImageView(fl.getContext());
		@SuppressWarnings("deprecation")
		Drawable d = ctx.getResources().getDrawable(R.drawable.if_arrow_list_right);
		iv.setImageDrawable(d);
		FrameLayout.LayoutParams iv_params = new FrameLayout.LayoutParams(match, h);
		// Places the icon's view so it starts at the screen width minus the icon width and two
		// margins; for example, 1080 − (48 + 2×40) = 952. CENTER_INSIDE then centres the icon in
		// the remaining strip, assuming the row spans the full screen width.
		iv_params.leftMargin = screen.x-(d.getIntrinsicWidth()+xmarg*2);
		iv.setScaleType(ScaleType.CENTER_INSIDE);
		fl.addView(iv,iv_params);
		return fl;
	}
	/**
	 * Restyles an existing view in black with the font and size of the given style.
	 */
	public static void styleTextView(Context ctx, MyFontStyle style, TextView view) {
		Typeface font = MyFontAssets.getInstance(ctx).getFont(style);
		int color = MyFontAssets.getInstance(ctx).getColor(ctx, MyColor.BLACK);
		int size = MyFontAssets.getInstance(ctx).getSize(ctx, style);
		view.setTextColor(color);
		view.setTypeface(font);
		view.setTextSize(size);
	}
	/**
	 * Adds a borderless single-line text field inset by the side margins. The text, when not null,
	 * takes precedence, and the hint is set only when the text is null.
	 */
	public static EditText addEditTextOneLiner(LinearLayout ll, String hint, String text, int viewid) {
		EditText editview;
		int margin = getDefaultXMargin(ll.getContext());
		editview = new EditText(ll.getContext());
		editview.setBackground(null);
		editview.setGravity(Gravity.TOP | Gravity.START);
		editview.setInputType(InputType.TYPE_CLASS_TEXT);
		editview.setMaxLines(1);
		if(text != null) {
			editview.setText(text);
		} else if(hint != null) {
			editview.setHint(hint);
		}
		LinearLayout.LayoutParams ed_params = new LinearLayout.LayoutParams(match, wrap);
		ed_params.leftMargin = margin;
		ed_params.rightMargin = margin;
		ll.addView(editview,ed_params);
		return editview;
	}
}
