/*
 * Builds a sliding address-search panel entirely in code: a vertical LinearLayout holding a top
 * spacer, a bordered search box with a search icon, an arrow icon and a text field, a spacer with
 * a separator line, and a white result list. createSearchPanel sizes everything from the screen
 * height and menu icon, and starts the panel lowered by `movement` pixels in DOWN state. Typed
 * text drives the list: empty text shows stored history, one or two characters clear it, and three
 * or more ask MyGeocoder for suggestions. Tapping a history row posts a route event at once;
 * tapping a suggestion first resolves its location, stores it in history, then posts the route
 * event. setState switches UP/DOWN, refreshes visibility, cursor and arrow icon, then moves the
 * panel with MyAnimator.
 */
package fi.caltetra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.agfx.MyAnimator;
import fi.caltetra.arcgis.ArcGisGeocodeResponse;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.arcgis.ArcGisSuggestResponse;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.fragment.MyFragmentMain;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyGeocoder;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel is its own text watcher for the edit field, its own geocoder listener and its own list
 * click listener, so every callback reads and writes the shared fields below.
 */
public class MyScrollingSearchView extends FrameLayout implements TextWatcher, MyGeocoder.MyArcGisListener, AdapterView.OnItemClickListener {

	/**
	 * Starting value for generated ids; getNewId hands out 111001, 111002 and so on.
	 */
	private static final int ID_BASE = 111001;
	/**
	 * Fixed id given to the edit text instead of a generated one, public so other code can look
	 * the field up.
	 */
	public static final int VIEW_EDIT_TEXT = 4999;
	private static final int VIEW_SCROLL_ID = 40001;
	public static final int VIEW_DISTANCE_ID = VIEW_SCROLL_ID+2;

	private static final int match = ViewGroup.LayoutParams.MATCH_PARENT;

	/**
	 * Static, so the counter is shared by every panel in the process and is never reset; a second
	 * panel continues numbering where the first stopped.
	 */
	private static int id_count = ID_BASE;
	private LinearLayout container;
	
	/**
	 * The four ids are 0 until addContainer builds the child views; colorSpace and handleArrowIcon
	 * look views up by them.
	 */
	private int id_space = 0;
	private int id_white_frame = 0;
	private int id_top_bar = 0;
	private int id_arrow = 0;

	
	/**
	 * Pixel distance between the UP and DOWN top positions, set by createSearchPanel; also used as
	 * the result list height.
	 */
	private int movement = 0; // shown

	public enum STATE {
		UP, DOWN,
	};

	/**
	 * Overridden to DOWN by createSearchPanel before the panel is added.
	 */
	private STATE state = STATE.UP;

	/**
	 * Top margin of the panel in UP state; the DOWN target is this plus movement.
	 */
	private int originalTopMargin = 0;
	
	private MyAnimator	animator = null;
	private EditText	edittext = null;
	/**
	 * Latest typed text, kept so arcGisCandidateCallback can drop answers to older queries.
	 */
	private String 		query	= "";
	private ListView	listview = null;
	private MyFragmentMain parentFragment = null;
	private int height_top_margin = 0;
	
	
	
	public MyScrollingSearchView(Context context) {
		super(context);
	}

	/**
	 * Returns the current counter and then increments it, so consecutive calls never repeat a
	 * value.
	 */
	private int getNewId() {
		int ret = id_count;
		id_count++;
		return ret;
	}


	
	private void setMyId(View v) {
		v.setId(getNewId());
	}

	public STATE getState() {
		return state;
	}

	private int getMovement() {
		return movement;
	}

	
	private void setParentFragment(MyFragmentMain fragment) {
		parentFragment = fragment;
	}
	
	
	
	/*
	 * 	Purpose of this function is to help calculating how much the screen
	 * 	needs to be moved after orientation change
	 * 
	 */
	private int getMissOffset() {
		
		// A panel not yet placed on screen cannot be measured, so this is a hard failure rather
		// than a zero offset.
		if (!isLayout()) {
			throw new RuntimeException("My LowNaviPanel no layout");
		}
		
		// getTop is relative to the parent, the same space as originalTopMargin.
		int y = getTop();

		int ret = 0;
		if (state == STATE.UP) {
			// Example: originalTopMargin 80 and current top 1208 give -1128, meaning the panel
			// must move up 1128 px; a result of 0 means it already sits at the UP target.
			ret = -(y-originalTopMargin);
		}
		
		else	{ // state == DOWN
			
			int m = getMovement();
			// Same comparison against the lowered target; with originalTopMargin 80 and movement
			// 1128, a top of 1208 gives 0.
			ret = -(y-(originalTopMargin+m));
		}

		Log.i(getClass().getName(), "getMissOffset ret == " + ret);
		return ret;
	}

	/**
	 * A screen y of exactly 0 is treated as not laid out, so a panel genuinely placed at the very
	 * top of the screen also reports false.
	 */
	private boolean isLayout() {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		int y = location[1];
		return y!=0;
	}
	
	
	///////////////////////////////////////
	public boolean isAnimating() {
		// No animator yet means no animation has ever been started.
		return (animator == null) ? false : animator.isAnimating();
	}
	
	
	///////////////////////////////////////
	public void checkPositionAndAnimateIfNeeded(boolean addressSelected) {
		
		// check that we are even layout
		if (isLayout() && getVisibility()==VISIBLE) {
			
			// While an animation runs, no new one is started, so a state change during it does not
			// re-target the panel.
			if ((animator == null) || !animator.isAnimating()) {

				// Zero means the panel is already at the position for the current state and
				// nothing moves.
				int offset = getMissOffset();
				
				if (offset!=0) {

					if (state == STATE.DOWN) {
						// The returned animator is kept so isAnimating and the check above can see
						// it.
						animator = MyAnimator.moveViewVertical(this,
														originalTopMargin + getMovement());
						// Lowering without a chosen address clears the text and shows history
						// again.
						if (!addressSelected)
							resumeToHistoryList();
					}
					else {
						animator = MyAnimator.moveViewVertical(this, originalTopMargin);
					}
				}
			}
		}
	}
	
	///////////////////////////////////////
	public void setStateDelayed(final STATE state, final boolean selected) {

		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one; the state is applied 500 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				setState(state,selected);
			}
		}, 500);
	}
	
	///////////////////////////////////////
	public void setState(STATE state, boolean addressSelected) {

		// The state is stored first because every helper below reads the field, not the parameter.
		this.state = state;
		
		visibilityView();
		visibilityCursor();
		colorSpace();
		handleArrowIcon();
		
		// Movement runs after the visual updates, and only if the panel is laid out and visible.
		checkPositionAndAnimateIfNeeded(addressSelected);

		// The fragment is notified after each change so its menu button matches the new state.
		if (parentFragment!=null)
			parentFragment.refreshMenuButton();
	
	}

	//////////////////////////////////////
	private void visibilityView() {
		
		// Only UP forces the panel visible; DOWN leaves visibility as it is.
		if (state == STATE.UP) {
			if (getVisibility() != View.VISIBLE)
				setVisibility(VISIBLE);
		}
	}
	
	////////////////////////////////////////
	private void colorSpace() {
		
		// These ids exist only after addContainer has run; before that findViewById returns null
		// and the calls below throw.
		View space = this.findViewById(id_space);
		View frame = this.findViewById(id_white_frame);
		View top   = this.findViewById(id_top_bar);
		
		if (state == STATE.UP) {
			// On API 23 and later, UP hides the top bar, spacer and white frame; older versions
			// keep them but paint them white.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
				space.setVisibility(GONE);
				top.setVisibility(GONE);
				frame.setVisibility(GONE);
			}
			else
			{
				space.setBackgroundColor(Color.WHITE);
				frame.setBackgroundColor(Color.WHITE);
				top.setBackgroundColor(Color.WHITE);
			}

		}
		else {
			// DOWN shows all three again with transparent backgrounds.
			space.setVisibility(VISIBLE);
			top.setVisibility(VISIBLE);
			frame.setVisibility(VISIBLE);
			space.setBackgroundColor(Color.TRANSPARENT);
			frame.setBackgroundColor(Color.TRANSPARENT);
			top.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	///////////////////////////////////////
	private void visibilityCursor() {
		
		// UP shows the text cursor, DOWN hides it; with no edit text built yet nothing happens.
		if (edittext!=null) {
			if (state == STATE.UP) {
				if (getVisibility() != View.VISIBLE) {
					setVisibility(VISIBLE);
				}
				edittext.setCursorVisible(true);
			}

			if (edittext!=null && state == STATE.DOWN)
				edittext.setCursorVisible(false);
		}
	}
	
	
	
	//////////////////////////////////////////
	private void handleArrowIcon() {
		
		// UP shows a down arrow (the panel can be lowered) and DOWN shows an up arrow; MyImageView
		// receives both the Drawable and a decoded Bitmap of the same resource.
		MyImageView view = (MyImageView)findViewById(id_arrow);
		if (view!=null) {
			
			int res;
			if (state == STATE.UP)
				res = R.drawable.if_arrow_down;
			else
				res = R.drawable.if_arrow_up;
			
			Drawable img = getContext().getResources().getDrawable(res);
			view.setImageDrawable(img);
		
			Bitmap bit = BitmapFactory.decodeResource(getResources(), res);
			view.setBitmap(bit);
			
			view.invalidate();
		}	
	}
	
	
	private void updateList(List<ArcGisParcelableResult> list, boolean isHistory) {
		MyTextAdapter adapter = (MyTextAdapter)listview.getAdapter();
		// Clearing first means the list never mixes history and suggestions.
		adapter.clear();
		
		// The flag is read later by onItemClick and arcGisLocationCallback to tell history rows
		// from suggestions.
		adapter.setIsHistory(isHistory);
		
		for (ArcGisParcelableResult addr:list ){
			
				adapter.add(addr);
		}
		
		// pad the list with 10 empty rows
		int e = 10;
		// Ten nameless rows follow the real ones, e.g. 3 history entries become 13 rows;
		// onItemClick ignores these because their name is null or empty.
		for (int i=0;i<e;i++) {
			 ArcGisParcelableResult  empty = new ArcGisParcelableResult();
			adapter.add(empty);
		}
		
		
		
		
		adapter.notifyDataSetChanged();
	}
	
	private void navigateToAddress(String query, ArcGisGeocodeResponse response, String err) {
		// The geocode response is wrapped so the route event carries the same result type as a
		// history row.
		ArcGisParcelableResult res = new ArcGisParcelableResult(response);
		
		// post the selected address
		MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_CALCULATE_ROUTE, res);
	}
	/**
	 * A history row already carries its location and is posted as it is.
	 */
	private void navigateToAddress(ArcGisParcelableResult res) {
		
	
		MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_CALCULATE_ROUTE, res);
	}
	
	private void addTopMargin(int height) {
		
		View space = new View(getContext());
		setMyId(space);
		// The id is kept so colorSpace can hide or recolor this top bar.
		id_top_bar = space.getId();
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				match,height);
		
		container.addView(space, layout);
	}
	
	
	private void addEditText( int  top_offset, int  height_edit) {

		
		
		int margin = MyScreenTools.getDefaultXMargin(getContext());
		
		

		// The arrow icon is the only view given this listener, so the arrow is how the user
		// toggles UP and DOWN.
		OnClickListener arrow_listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				
				// Tapping the arrow toggles between the two states; only lowering the panel posts
				// EVENT_KEYBOARD_HIDE_REQUEST.
				if (state == STATE.UP) {
					setState(STATE.DOWN,false); 
					MyApplication.getInstance().postEvent(MyActivityMain.EVENT_KEYBOARD_HIDE_REQUEST, null);
				}
				else 
					setState(STATE.UP,false);
			}
		};
		
		
		
		// create inner frame to draw the
		// box
		FrameLayout inner_container = new FrameLayout(getContext());
		
		inner_container.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams innerlayout = new FrameLayout.LayoutParams(
				match, height_edit);
		
		
	
		// addContainer passes 0, so the search box follows the top spacer directly.
		innerlayout.topMargin 		= top_offset;
		innerlayout.leftMargin 		= margin;
		innerlayout.rightMargin 	= margin;
		
		innerlayout.gravity = Gravity.NO_GRAVITY;
		
		container.addView(inner_container, innerlayout);
	
		
		
		// add white frame
		View white_frame = new View(getContext());
		// Kept so colorSpace can hide or recolor this full-width white backing.
		id_white_frame = getNewId();
		white_frame.setId(id_white_frame);
		
		white_frame.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams white_params = new FrameLayout.LayoutParams(
				match, height_edit);
		
		inner_container.addView(white_frame, white_params);
		
		
		///////////////////////////
		/// now add the white_edit frame
		View  white_frame_edit = new View(getContext());

		white_frame_edit.setBackgroundColor(Color.WHITE);
		FrameLayout.LayoutParams white_params2 = new FrameLayout.LayoutParams(
				match, height_edit);
		white_params2.leftMargin 	= margin;
		white_params2.rightMargin 	= margin;
		white_params2.gravity		= Gravity.NO_GRAVITY;
		
		
		// Rounded white box with a 1 px light gray border, inset by margin on both sides over the
		// white backing.
		GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(2);
        
        int bcolor    = getResources().getColor(R.color.if_light_gray);
        gd.setStroke(1, bcolor);
        
    	white_frame_edit.setBackgroundDrawable(gd);
		
		
		
		inner_container.addView(white_frame_edit, white_params2);
		
		
		
		
		

		//
		// add the 'seek_image' (search mark icon) image to the
		//  white shaded frame
		int res_search_icon = R.drawable.if_search_icon;
		int res_arrow_up    = R.drawable.if_arrow_up;
		
		Drawable drawable_search     	= getContext().getResources().getDrawable(res_search_icon);
		Drawable drawable_arrow_up   	= getContext().getResources().getDrawable(res_arrow_up);
		Bitmap   bitmap_search   		= BitmapFactory.decodeResource(getResources(), res_search_icon);
		Bitmap   bitmap_up  	 		= BitmapFactory.decodeResource(getResources(), res_arrow_up);
		
		
		// seek icon 
		MyImageView miv_search = new MyImageView(getContext(), (margin*3)/2);
		miv_search.setId(getNewId());		
		miv_search.setImageDrawable(drawable_search);		
		miv_search.setBitmap(bitmap_search);
		inner_container.addView(miv_search);
		
		
		// arrow up icon 
		MyImageView miv_icon_up = new MyImageView(getContext(), (margin*3)/2);
		miv_icon_up.setRight();
		miv_icon_up.setId(getNewId());
		// The id lets handleArrowIcon swap this icon's image when the state changes.
		id_arrow = miv_icon_up.getId();
		miv_icon_up.setImageDrawable(drawable_arrow_up);		
		miv_icon_up.setBitmap(bitmap_up);
		inner_container.addView(miv_icon_up);
		miv_icon_up.setOnClickListener(arrow_listener);
		
		
		
		// finally add edit text field to 
		// the container so that user can
		// type
		//
	    Drawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
	    
	    
	    MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_36;
        MyFontAssets mfa     = MyFontAssets.getInstance(getContext());
        Typeface editfont    = mfa.getFont(style);
        int fontsize         = mfa.getSize(getContext(), style);
        int textcolor        = mfa.getColor(getContext(), MyFontAssets.MyColor.GRAY);
        
        EditText edittext    = new MyEditText(getContext());
        
        edittext.setPadding(0, 0, 0,0);
        
        // The local variable shadows the field, so the field is set explicitly here.
        this.edittext = edittext;
        
        edittext.setBackgroundDrawable(transparentDrawable);
        
        // The cursor starts hidden to match the initial DOWN state; visibilityCursor shows it in
        // UP.
        edittext.setCursorVisible(false);
        edittext.setId(VIEW_EDIT_TEXT);
	    
	    
	    edittext.setTypeface(editfont);
		// setTextSize with one argument treats the value as sp.
		edittext.setTextSize(fontsize);
		
		edittext.setTextColor(textcolor);
	   	// Change hint to have correct locale
		edittext.setHint(getResources().getString(R.string.Search_address_guidance));
	   	// Every edit now runs onTextChanged, which drives the result list.
	   	edittext.addTextChangedListener(this);
	   	edittext.setGravity(Gravity.CENTER_VERTICAL);
		
		
		FrameLayout.LayoutParams layout_edit = new FrameLayout.LayoutParams(
				match, height_edit);
		
		Paint p = new Paint();
		p.setTextSize(fontsize);
		p.setTypeface(editfont);
		// The font's descent becomes the field's top margin, pushing the text down by that many
		// pixels inside the box.
		float offset = Math.abs(p.getFontMetrics().descent);
		
		layout_edit.topMargin 	= (int)offset;
		// Both side margins use the search icon width plus two margins, so the text clears the
		// search icon on the left and the arrow icon on the right.
		layout_edit.leftMargin 	= drawable_search.getIntrinsicWidth() + margin*2;
		layout_edit.rightMargin = drawable_search.getIntrinsicWidth() + margin*2;
		
		inner_container.addView(edittext,layout_edit);
	}
	
	
	////////////////////
	//
	private void addLineView(int topoffset,int height) {
		
		
		int margin = MyScreenTools.getDefaultXMargin(getContext());
		
		FrameLayout inner_container = new FrameLayout(getContext());
		FrameLayout.LayoutParams innerlayout = new FrameLayout.LayoutParams(
				match, height);
		inner_container.setBackgroundColor(Color.WHITE);
		// addSpaceView passes -1, so this 1 px strip overlaps the bottom pixel of the spacer
		// before it.
		innerlayout.topMargin = topoffset;
		innerlayout.gravity = Gravity.NO_GRAVITY;
		
		container.addView(inner_container, innerlayout);
		
		
		View space = new View(getContext());

		// The gray line is inset by margin on a white strip, so the inset ends stay white.
		space.setBackgroundColor(getResources().getColor(R.color.if_light_gray));
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				match, height);
		
		layout.leftMargin = margin;
		layout.rightMargin= margin;
		inner_container.addView(space, layout);
		
		
		space.bringToFront();
	}
	
	
	
	////////////////////
	//
	private void addSpaceView(int topmargin, int height) {
		
		// add a separator line at the bottom of the space
		int line_h = 1;
		
		View space = new View(getContext());
		setMyId(space);
		id_space = space.getId();
		
		
		FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
				match, height);
		
		layout.topMargin = topmargin;
		
		container.addView(space, layout);
		
		addLineView(-line_h,line_h);
		

		
	}

	
	////////////////////////////////////////
	// add list of addresses
	private void addAddressView(int height,int low_margin) {
		
		// The list height is the movement value passed by addContainer, and the adapter starts
		// with no data.
		listview = new ListView(getContext());
		
		Drawable divider = getResources().getDrawable(R.drawable.my_divider);
		listview.setDivider(divider);
	
		MyTextAdapter adapter = new MyTextAdapter(getContext(),null);
		listview.setAdapter(adapter);
		
		listview.setBackgroundColor(Color.WHITE);
		listview.setId(VIEW_SCROLL_ID);
		
		FrameLayout.LayoutParams  layout;
		
		layout = new FrameLayout.LayoutParams(match,height);
	
		container.addView(listview, layout);
		
		
		// Row taps go to onItemClick of this panel.
		listview.setOnItemClickListener(this);
		
		

	}
	
	
	
	
	
	
	
	/**
	 * The order of the add calls sets the vertical order inside the container: top spacer, search
	 * box, spacer with line, then the list.
	 */
	private void addContainer(int height_top_margin, int height_edit, int low_margin ) {
	
		int height_width = match;
		
		
		
		LinearLayout container 			= new LinearLayout(getContext());
		LinearLayout.LayoutParams flp 	= new LinearLayout.LayoutParams(height_width,height_width);
		
		
		container.setOrientation(LinearLayout.VERTICAL);
	
	
		addView(container, flp);
	
	
		this.container = container;
		
		
		addTopMargin(height_top_margin);
		
		addEditText(0,height_edit);

		addSpaceView(0,low_margin);
		
		addAddressView(movement,low_margin);
	
	}
		
	
	
	
	
	/**
	 * Panel top in DOWN state (originalTopMargin+movement) plus the top spacer height, i.e. the
	 * parent y where the search box starts when lowered.
	 */
	public int getOverButtonOffset() {
		return originalTopMargin + movement + height_top_margin;
	}
	
	
	
	
	/**
	 * The only place originalTopMargin, movement and height_top_margin are set, so panels should
	 * be created through this factory.
	 */
	public static MyScrollingSearchView createSearchPanel(
								MyFragmentMain fragment,
								ViewGroup parent, int id) {
		
		
		// determine button height
		Drawable img_menu = parent.getResources().getDrawable(R.drawable.if_menu);
		int button_height = img_menu.getIntrinsicHeight();
		
		
		MyScrollingSearchView panel = new MyScrollingSearchView(parent.getContext());
		panel.setId(id);
		panel.setParentFragment(fragment);
		panel.setBackgroundColor(Color.TRANSPARENT);
		
		Point screen = MyApplication.getInstance().getScreenDimensions();

		// determine margin
		int default_margin = MyScreenTools.getDefaultXMargin(parent.getContext());
	
		// Example with button_height 48, default_margin 16 and screen.y 1280: margin_total_top 80,
		// panel height 1200, height_edit 32, low_margin 24.
		int margin_total_top 			= button_height+default_margin*2;
		int search_panel_height			= screen.y-margin_total_top;
		int height_edit 				= default_margin * 2;
		int low_margin			 		= (default_margin*3)/2;
		
	
		/** This is where the user can slide the
		 *  go to adress panel
		 *
		 */
		
		panel.height_top_margin		=  default_margin;
		
		int distance_from_bottom = height_edit + low_margin + panel.height_top_margin;
		// Continuing the example: distance_from_bottom 16+32+24 = 72 and movement 1280-(72+80) =
		// 1128, so when lowered the panel top is at 1208 and only its top 72 px stay on screen.
		int movement =  screen.y - (distance_from_bottom+margin_total_top);

		
		
		// create the panel
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(match,search_panel_height);
		
		flp.topMargin = margin_total_top;
		panel.originalTopMargin = flp.topMargin;
		panel.state = STATE.DOWN; // so we get to
								  // MOVE the panel to
							      // right coordinates
		
		flp.topMargin += movement;
		
		panel.movement = movement;
		panel.addContainer(panel.height_top_margin,height_edit,low_margin);
		
		
		
		// Children are built before the panel joins the parent, so setState can find them as soon
		// as it is laid out.
		parent.addView(panel,flp);
		
		
		return panel;
	
	}
	
	@Override public void afterTextChanged(Editable s) {}
	@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override 
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Stored before any request so a late suggestion answer can be compared with it.
		query = ""+s;
		
		handleArrowIcon();
	
		// Empty text shows history, one or two characters clear the list without padding rows,
		// three or more request suggestions; e.g. "Ma" clears and "Mai" requests.
		if (s.length()==0) {
			List<ArcGisParcelableResult> lst = MyApplication.getInstance().getSearchHistory();
			updateList(lst,true);
		}
		else if (s.length()<3) {
			MyTextAdapter adapter = (MyTextAdapter)listview.getAdapter();
			adapter.clear();
		}
		else {
			MyGeocoder.getAddressesByArcGis(""+s, this);
		}
		

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		Log.i(getClass().getSimpleName(), "Clicked item position"+ position);
		
		MyTextAdapter adapter = (MyTextAdapter)listview.getAdapter();
		
		// Padding rows added by updateList have no name and are ignored here.
		ArcGisParcelableResult item = (ArcGisParcelableResult)adapter.getItem(position);
		
		String address = item.getName();
		
		// do not react to empty items
		if (address==null || address.length()==0)
			return;
		
		boolean isHistory = adapter.isHistory();
		
		// History rows navigate immediately; suggestions post their events and then ask the
		// geocoder for coordinates, continuing in arcGisLocationCallback.
		if (isHistory) {
			navigateToAddress(item);
			
			MyApplication.getInstance().postEvent(MyActivityMain.EVENT_CELEBRUS_SEARCH_HISTORY, null);

		}
		else {
			
			MyApplication.getInstance().postEvent(MyActivityMain.EVENT_CELEBRUS_SEARCH, null);
		
			MyApplication.getInstance().postEvent(MyActivityMain.EVENT_ADDRESS_SELECTED, null);
			
			// resolve the location of the suggestion
			MyGeocoder.getLocationByArcGis(item,this);
		}
	}
	
	
	public void resumeToHistoryList() {
		// Setting empty text already triggers onTextChanged, which loads history; the next two
		// lines load it a second time. The edit text must exist, so addContainer must have run.
		edittext.setText("");
		List<ArcGisParcelableResult> lst = MyApplication.getInstance().getSearchHistory();
		updateList(lst,true);
	}


	@Override
	public void arcGisCandidateCallback(final String aquery, final List<ArcGisSuggestResponse> list, String err) {
		
			// A missing query or list is dropped without any message.
			if (aquery==null || list==null)
				return;
			
		
			// Answers for an older query are discarded, e.g. a reply for "Main" arriving after the
			// user typed "Main S".
			if (!aquery.equals(query))
				return;
			
			// List changes are posted to the main looper, since adapter updates must run on the UI
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					Log.i(getClass().getSimpleName(),"arcGisCandidateCallback response "+list);
					
					
					List<ArcGisParcelableResult> slist = new ArrayList<ArcGisParcelableResult>();
					
					for (ArcGisSuggestResponse addr:list) {
						ArcGisParcelableResult pr = new ArcGisParcelableResult(addr);
						slist.add(pr);
					}
					
					// false marks the list as suggestions, which arcGisLocationCallback later uses
					// to decide whether to store the result.
					updateList(slist,false);
					
				}
			});	
	}


	@Override
	public void arcGisLocationCallback(final ArcGisGeocodeResponse response, final String err) {
	
		
			final MyScrollingSearchView view = this;
			
			
			
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				
				@Override
				public void run() {
					
					// Any non-empty error string is shown as a toast and nothing else happens.
					if (err!=null && err.length()!=0) {
						
						Context ctx = view.getContext();
						if (ctx!=null)
							Toast.makeText(ctx,err,Toast.LENGTH_SHORT).show();
					}
					else {
						ArcGisParcelableResult storable = new ArcGisParcelableResult(response);
						
						
						if (storable.hasCoordinate()) {
							
							MyTextAdapter adapter = (MyTextAdapter)listview.getAdapter();
							
							// The adapter flag is read when the answer arrives; if the text was
							// cleared in between, the list shows history and the result is not
							// stored.
							if (!adapter.isHistory())
								MyApplication.getInstance().addToSearchHistory(storable);
							
							view.navigateToAddress(query,response,err);
						}
						else {
							// A response without a coordinate shows the failed-geocoding message
							// instead of navigating.
							Context ctx = view.getContext();
							if (ctx!=null) {
								String msg = view.getResources().getString(R.string.Message_failed_geocoding);
								Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				}
			});
		

	}

	
	
	
	
	/**
	 * Inner class, so each instance belongs to a panel instance.
	 */
	public class MyEditText  extends EditText {

		public MyEditText(Context context) {
			super(context);
		}
		
		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			
			// Only the release of the back key is caught before the keyboard sees it; returning
			// true consumes it and posts the cancel event, while the press itself falls through to
			// super.
			if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_UP) {
				
				MyApplication.getInstance().postEvent(MyActivityMain.EVENT_ADDRESS_CANCELED,null);
				return true;
			}
			return super.onKeyPreIme(keyCode, event);
		}

	}
	
}
