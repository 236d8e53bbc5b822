/*
 * Builds a bottom navigation sheet that slides between two resting positions: UP sits at
 * originalTopMargin, and DOWN is pushed 68% of its own height further down. createNavigationPanel
 * sizes and places the panel, records its UP margin and fills it with a top band of address/time
 * and city/distance rows and a lower band with a stop button and a settings entry. check compares
 * the panel's current top with the goal for the current state and starts a MyAnimator vertical
 * move when they differ. Layout passes, becoming visible, setState and toggle all call check. The
 * two buttons post events through MyApplication.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.agfx.MyAnimator;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFontAssets.MyFontStyle;

public class MyNaviPanelLow extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener
{
	public static enum STATE {UP,DOWN};
	
	static int match = ViewGroup.LayoutParams.MATCH_PARENT;
	static int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	/**
	 * New panels start UP, so the first check leaves them at their original margin.
	 */
	private STATE state = STATE.UP;
	
	/**
	 * Top margin of the UP position inside the parent, set only by createNavigationPanel; it stays
	 * 0 for an inflated panel.
	 */
	private int originalTopMargin = 0;
	/**
	 * Holds the last started slide so check can skip new moves while it runs.
	 */
	private MyAnimator animator = null;

    /**
     * Ids given to the created child views; setText finds the text fields by them, and
     * VIEW_SETTINGS is handed to the settings selection view.
     */
    final int VIEW_CITY_STREET_ADDRESS	= 10000;
    final int VIEW_CITY_ID				= 10001;
    final int VIEW_TIME_ID 				= 10002;
    final int VIEW_DISTANCE_ID			= 10003; 
	final int VIEW_SETTINGS             = 10004;
	final int VIEW_STOP                 = 10005;
	
	
	
	/**
	 * Only this constructor registers the global layout listener, so an inflated panel re-checks
	 * only on visibility or state changes.
	 */
	private MyNaviPanelLow(Context context) 
	{
		super(context);
		init();
	}
	
	public MyNaviPanelLow(Context context, AttributeSet attrs) 
	{
		super(context,attrs);
	}
	
	private void init()
	{
		ViewTreeObserver viewTreeObserver = getViewTreeObserver();
		if (viewTreeObserver.isAlive()) 
		{
			viewTreeObserver.addOnGlobalLayoutListener(this);
		}
	}
	
	/**
	 * The window's observer outlives a removed panel, so the layout listener is taken off here.
	 */
	@Override
	protected void onDetachedFromWindow()
	{
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		
		
		// A panel that becomes visible may be away from its goal, so the slide is re-evaluated at
		// once.
		if(visibility == View.VISIBLE)
			check();
	}
	
	/**
	 * Null text becomes empty. An id that is not found, or that belongs to a view that is not a
	 * TextView, is ignored.
	 */
	private void setText(int viewid, String text)
	{
		View v = findViewById(viewid);
		if(v!=null){
			if(text==null)
				text = "";
			
			if(v instanceof TextView){
				TextView tv = (TextView)v;
				tv.setText(text);
			}
		}
	}

	public void setAddress(String address)
	{
		setText(VIEW_CITY_STREET_ADDRESS,address);
	}
	
	public void setCity(String city)
	{
		setText(VIEW_CITY_ID,city);
	}
	
	public void setTime(String time)
	{
		setText(VIEW_TIME_ID,time);
	}
	
	public void setDistance(String distance)
	{
		setText(VIEW_DISTANCE_ID,distance);
	}
	
	
	/**
	 * Slide distance for DOWN. For example, a 400 px panel moves 400*68/100 = 272 px, leaving
	 * about 128 px on screen, close to the 140 px top band.
	 */
	private int getMovement()
	{
		int h = getMeasuredHeight();
		int r = (h*68)/100;
		return r;
	}
	
	/**
	 * The goal is the target top within the parent, and it is handed to the animator as an
	 * absolute position, not as an offset.
	 */
	private int getGoal()
	{
		int ret;
		
		if(state == STATE.UP){
			ret = originalTopMargin;
		}else{
			int m = getMovement();
			ret = originalTopMargin + m;
		}
		return ret;
	}
	

	/**
	 * Returns goal minus the current y in the parent; 0 means the panel already sits at its goal.
	 * Throws if the panel is not laid out yet.
	 */
	private int getMissOffset()
	{
		if(!isLayout())
			throw new RuntimeException("My LowNaviPanel no layout");
		
		int y = getTop();
		int ret;
		
		if(state == STATE.UP){
			// For example, in DOWN with original 1520, movement 272 and top 1520, the result is
			// -(1520 - 1792) = 272, a move of 272 px down.
			ret = -(y-originalTopMargin);
		}else{
			int m = getMovement();
			ret = -(y-(originalTopMargin + m));
		}
		return ret;
	}
	
	/**
	 * Uses screen y 0 as the not-yet-laid-out sign, so a panel whose top really sits at screen y 0
	 * is also treated as not laid out.
	 */
	private boolean isLayout()
	{
		int[] location = new int[2];
		getLocationOnScreen(location);
		int y = location[1];
		return (y!=0);
	}

	
	/**
	 * Called from layout passes, visibility changes and state changes. It does nothing until the
	 * panel is laid out and visible, or while its slide is still running.
	 */
	public void check()
	{
		if(!isLayout())
			return;
		
		if(getVisibility()!=View.VISIBLE)
			return;
		
		// A state change made during a slide is acted on only by a later check call.
		if(animator!=null && animator.isAnimating())
			return;
		
		// The offset only decides whether to move; the animator receives the goal itself.
		int offset = getMissOffset();
		if(offset!=0){
			int goal = getGoal();
			animator = MyAnimator.moveViewVertical(this, goal); 
		}
	}
	

	
	public void setState(STATE state)
	{
		this.state = state;
		check();
	}
	
	/**
	 * Flips between UP and DOWN and starts the matching slide through check.
	 */
	public void toggle()
	{
		if(state == STATE.UP){
			state = STATE.DOWN;
			check();
		}else{
			state = STATE.UP;
			check();
		}
	}

	/**
	 * Puts two overlapping single-line text fields in one row. The left one is two thirds of the
	 * screen wide and start-aligned. The right one is the full width with two thirds of left
	 * padding and end-aligned, so its text fits in the last third minus the margin. For example, a
	 * 1080 screen gives 360, with left 720 wide and right 1080 wide padded 720.
	 */
	private static void addDoubleLineView(LinearLayout ll, MyFontStyle style, int id1, int id2)
	{
		FrameLayout inner_container = new FrameLayout(ll.getContext());
		int match = ViewGroup.LayoutParams.MATCH_PARENT;
		int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;

		int width_p_3 = MyApplication.getInstance().getScreenDimensions().x / 3;
		int xmargin = MyScreenTools.getDefaultXMargin(ll.getContext());

		LinearLayout.LayoutParams inner_params = new LinearLayout.LayoutParams(match,wrap);

		ll.addView(inner_container, inner_params);

		TextView tv = MyScreenTools.createTextView(ll.getContext(), style, "", id1);
		tv.setGravity(Gravity.START);
		
		tv.setLines(1);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setHorizontallyScrolling(false);
		
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width_p_3*2, match);
		
		inner_container.addView(tv, params1);

		TextView tv2 = MyScreenTools.createTextView(ll.getContext(), style, "", id2);
        tv2.setLines(1);
        tv2.setEllipsize(TextUtils.TruncateAt.END);
        tv2.setHorizontallyScrolling(false);
		tv2.setGravity(Gravity.END);
        tv2.setPadding(width_p_3*2, 0, xmargin, 0);
		
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width_p_3*3, match);
		
		inner_container.addView(tv2,params2);
	}
  	
	/**
	 * The selection posts EVENT_SETTINGS with a null payload and is followed by a separator.
	 */
	private void addSettingsSelections(LinearLayout ll)
	{
		int viewid = VIEW_SETTINGS;
		String text = getResources().getString(R.string.Button_settings);

    	View.OnClickListener ocl = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Log.i(getClass().getSimpleName(),"onClick - EVENT_SETTINGS");
    			// settings event
    			MyApplication.getInstance().postEvent(MyActivityMain.EVENT_SETTINGS, null);

    		}
    	};
    	
      	View v = MyScreenTools.createSelectionView(getContext(), ocl, text, viewid);
        ll.addView(v);
        MyScreenTools.addSeparatorView(ll);
 	}
	
	
	
	/**
	 * The height is split 35/65. For example, with height 400 the top band is 140 px, offset down
	 * by half a margin, and the button band is 260 px starting at 140. The button band is added
	 * later, so it draws over any overlap.
	 */
	public void addContainer(int height)
	{

		FrameLayout container = new FrameLayout(getContext());
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(match, match);
		
		
		int margin = MyScreenTools.getDefaultXMargin(getContext());
		flp.leftMargin = margin;
		flp.rightMargin = margin;
		addView(container, flp);
	
		
		LinearLayout lltop = new LinearLayout(getContext());
		
		lltop.setBackgroundColor(Color.WHITE);
		lltop.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams top_params = new FrameLayout.LayoutParams(match, height*35/100);
		top_params.topMargin = margin/2;
		addView(lltop, top_params);
		
		
		addDoubleLineView(lltop, MyFontAssets.MyFontStyle.OPEN_SANS_BOLD_30, VIEW_CITY_STREET_ADDRESS, VIEW_TIME_ID);
		
		addDoubleLineView(lltop, MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_26, VIEW_CITY_ID, VIEW_DISTANCE_ID);
		
		
		LinearLayout ll = new LinearLayout(getContext());
		
		ll.setBackgroundColor(Color.WHITE);
		ll.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams ll_params = new FrameLayout.LayoutParams(match, height*65/100);
		int button_space = MyScreenTools.getDefaultButtonSpace(getContext());
		ll_params.topMargin = height*35/100;
		addView(ll, ll_params);
		
     	// Stopping posts EVENT_NAVIGATION_STOP with a null payload; the panel does not hide
     	// itself.
     	View.OnClickListener ocl = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Log.i(getClass().getSimpleName(),"onClick -EVENT_NAVIGATION_END");
    			// navigation end event
            	MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_STOP, null);
    		}
    	};
		
    	MyScreenTools.createButton(getContext(), ocl,ll, R.string.Button_stop_navigation);	
		MyScreenTools.addSpaceView(ll,match,button_space);		
		addSettingsSelections(ll);
	}
	
	/**
	 * The height is the parent's full height. The panel takes a fifth of it but at least 200dp and
	 * is bottom-aligned through its top margin. For example, 1920 px at 3 px per dp gives 384,
	 * raised to 600, so the top margin is 1320.
	 */
	public static MyNaviPanelLow createNavigationPanel(int height, ViewGroup parent,int id)
	{

		MyNaviPanelLow panel = new MyNaviPanelLow(parent.getContext());
		panel.setBackgroundColor(Color.WHITE);
		
		int frame_height = height/5;
		
		int minsize = (int) MyScreenTools.getDpConversionToPixels(parent.getContext(), 200.0f);
		if(frame_height<minsize){
			frame_height = minsize;
		}
		
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(match, frame_height);
		flp.topMargin = height - frame_height;
		// Recorded before attaching so the first layout-triggered check already knows the UP goal.
		panel.originalTopMargin = flp.topMargin;
		  
		panel.setId(id);
		panel.addContainer(frame_height);
		
		parent.addView(panel,flp);
		
		return panel;
	}

	
	
	/**
	 * Runs on every layout pass of the tree, so the first pass after attaching lets check act once
	 * the panel has a screen position.
	 */
	@Override
	public void onGlobalLayout()
	{
		check();
	}
}
