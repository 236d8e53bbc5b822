/*
 * Hosts the map screen: it adds the MyFragmentMain map fragment, receives map, position,
 * navigation and routing callbacks from the map SDK, and turns them into map changes and events
 * posted through MyApplication. Other views reach it through a broadcast receiver that dispatches
 * integer event codes such as route calculation, navigation stop or tutorial close. State is
 * shared between fields (surfacecreated, readyToNavigate, isCalculatingRoute, the callout flags)
 * and the MyApplication singleton (current position, navigation parameters, stored preferences).
 * The map holder gets this activity as its surface listener when EVENT_MAP_FRAGMENT_CREATED
 * arrives, and navigation starts either right after a route result or on the next
 * onSurfaceCreated. A long press reverse-geocodes the pressed point in the background and shows a
 * marker whose callout can send the point to a server.
 */
package fi.caltetra.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.navigation.SKCrossingDescriptor;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.navigation.SKVisualAdviceColor;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.util.SKLogging;

import fi.caltetra.R;
import fi.caltetra.activity.profile.MyActivitySignIn;
import fi.caltetra.activity.profile.MyActivityUserProfile;
import fi.caltetra.activity.welcome.MyActivityWelcomeLangSelect;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.arcgis.ArcGisRgcAddress;
import fi.caltetra.arcgis.ArcGisTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.celebrus.CSAWrapper.CELEBRUS_EVENT;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.childgps.MyNavigationMessage;
import fi.caltetra.childgps.ScAdvicePlayer;
import fi.caltetra.diary.MyRouteTracker;
import fi.caltetra.fragment.MyFragmentMain;
import fi.caltetra.network.NetworkRequestManager;
import fi.caltetra.tools.MyReverseGeocoder;
import fi.caltetra.tools.SKDemoUtils;
import fi.caltetra.views.MyArrivedToView;
import fi.caltetra.views.MyCustomCalloutView;
import fi.caltetra.views.MyCustomMarkerView;
import fi.caltetra.views.MyDrawerAdapter;
import fi.caltetra.views.MyNaviPanelLow;
import fi.caltetra.views.MyScrollingSearchView;
import fi.caltetra.views.MyTutorialView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/*
 * Main activity responsible for displaying a map and navigation. Maps are processed by
 * MyFragmentMain. 
 *
 */
@SuppressLint("DefaultLocale")
public class MyActivityMain extends MyActivityCheckAppStatus implements SKMapSurfaceListener, 
																		SKCurrentPositionListener,
																		SKNavigationListener,
																		SKRouteListener {
	/**
	 * Log tag used by the background geocoding error path; the other log calls use the class name
	 * instead.
	 */
	private final String TAG = "MyActivityMain";
	/**
	 * Created in onCreate with this activity as listener, so GPS fixes arrive in
	 * onCurrentPositionUpdate; updates are stopped in onDestroy.
	 */
	private SKCurrentPositionProvider currentPositionProvider = null;
	public static final String MAP_UPDATE_INTENT = "fi.map2.mapupdate";
	public static final String MAP_NAVIGATE_INTENT = "fi.map2.navigate";
	/**
	 * Action of the broadcast that registerAppListener listens for; the receiver is registered
	 * with MyApplication.EVENT_PERMISSION, so senders must hold that permission.
	 */
	public static final String MAP_EVENT_INTENT = "fi.map2.event";
	private BroadcastReceiver receiver_navigate = null;
	/**
	 * Receiver for MAP_EVENT_INTENT, created in registerAppListener and unregistered in onDestroy
	 * when not null.
	 */
	private BroadcastReceiver receiver_event = null;
	/**
	 * Looked up in setupNavigationDrawer, which onCreate runs before onResume, openDrawer or
	 * onBackPressed read it.
	 */
	private DrawerLayout mDrawerLayout = null;
	/**
	 * Boolean extra that, when present and true in the launching intent, makes onResume play the
	 * slide-in transition once.
	 */
	public static final String KEY_INTENT_EXTRA_TUTORIAL_WAS_SHOWN = "KEY_INTENT_EXTRA_TUTORIAL_WAS_SHOWN";
	public static final String KEY_INTENT_EXTRA_UPDATE_1_1_WELCOME_SHOWN = "KEY_INTENT_EXTRA_UPDATE_1_1_WELCOME_SHOWN";
	/**
	 * Passed as true to the language selection screen so it can tell a later language change from
	 * first-run selection.
	 */
	public static final String KEY_INTENT_EXTRA_LANG_CHANGE_MODE = "KEY_INTENT_EXTRA_LANG_CHANGE_MODE";
	/**
	 * Extra under which launchRouteCalculation hands the chosen destination to MyActivityRoute.
	 */
	public static final String KEY_INTENT_EXTRA_DESTINATION = "destination";
	public static final long freeRideStartTimeOut = 60*1000; // (60 seconds in miliseconds)
	/**
	 * Starts as true but is overwritten in onCreate whenever the intent has extras, with false
	 * when the key is absent; onResume resets it to false after using it, so the transition runs
	 * at most once per instance.
	 */
	private boolean tutorial_was_shown = true;
	/**
	 * Time in milliseconds of the latest pan gesture, set in onActionPan.
	 */
	private long lastPanTime = 0;
	/**
	 * False while a marker callout is shown; onCurrentPositionUpdate does not auto-center the map
	 * then, so the callout stays in view.
	 */
	private boolean mCalloutIsHidden = true;
	private CSAWrapper celebrus = null;
	/**
	 * Created with this activity in onCreate and fed every position fix in
	 * onCurrentPositionUpdate.
	 */
	private MyRouteTracker tracker = null;
	public static final String viaMichelinAuthKey="YOUR_VIAMICHELIN_AUTH_KEY";
	/**
	 * Callout of the map holder, fetched the first time a marker is added; clearMap does nothing
	 * until it is set.
	 */
	private SKCalloutView mCalloutView;
	/**
	 * Set before a reverse geocode starts and cleared when it ends, so onLongPress ignores presses
	 * while a lookup is running.
	 */
	private boolean mGeocodeInProgress;
	
	/**
	 * Zoom level used when centering on the current position outside navigation.
	 */
	public static final int zoom_default_map = 15;
	public static final int zoom_default_nav = 17;
	
	/**
	 * Extra key holding the integer event code in each MAP_EVENT_INTENT broadcast; the receiver
	 * reads it with getInt, which gives 0 when absent, and 0 matches no handled event.
	 */
	public static final String KEY_EVENT = "event";
	/**
	 * Extra key for the event's payload, such as the destination for
	 * EVENT_NAVIGATION_CALCULATE_ROUTE.
	 */
	public static final String KEY_MESSAGE = "message";
	
	// Events processed in MyActivityMain
	public static final int EVENT_NAVIGATION_STATUS_CHANGED = 10;
	/**
	 * The codes from here on are compared one by one in the receiver built by registerAppListener;
	 * codes it does not test are ignored there.
	 */
	public static final int EVENT_ADDRESS_SELECTED = 100;
	public static final int EVENT_NAVIGATION_MESSAGE = 101;
	public static final int EVENT_NAVIGATION_STOP = 102;
	public static final int EVENT_SETTINGS = 103;
	public static final int EVENT_NAVIGATION_END = 104;
	public static final int EVENT_TOGGLE_LOW_NAVIGATION_MESSAGE = 105;
	public static final int EVENT_ADDRESS_CANCELED = 106;
	public static final int EVENT_ANIMATION_ENDED = 107;
	public static final int EVENT_CLOSE_TUTORIAL = 108;
	public static final int EVENT_REVERSE_GEOCODE_DONE = 109;
	public static final int EVENT_UPDATE_NAVIGATION_DESTINATION_REACHED_STATUS = 110;
	public static final int EVENT_UPDATE_LOCATION_DEBUG_MSG = 111;
	public static final int EVENT_NAVIGATION_CALCULATE_ROUTE = 112;
	public static final int EVENT_KEYBOARD_HIDE_REQUEST = 113;
	public static final int EVENT_MAP_FRAGMENT_CREATED = 114;
	public static final int EVENT_CLOSE_DRAWER = 115;
	public static final int EVENT_CELEBRUS_SEARCH = 116;
	public static final int EVENT_CELEBRUS_SEARCH_HISTORY = 117;
	public static final int EVENT_ADDRESS_CACHE_UPDATED = 118;

	// For tracking progress of map rendering.
	boolean surfacecreated = false;   
	
	// Indicates whether a route is being calculated.
	private boolean isCalculatingRoute = false;
	/**
	 * Set when a route result arrives on a device outside the isJellyBean range; onSurfaceCreated
	 * then starts navigation once the map surface exists again and setAdvicesAndStartNavigation
	 * clears it.
	 */
	private boolean readyToNavigate = false;
	/**
	 * Built in onCreate and shown or dismissed by updateCalculationStatus; it cannot be cancelled
	 * by the user, so only a false calculating flag closes it.
	 */
	private ProgressDialog progress = null;
	
	/**
	 * Wraps the base context with the language chosen in MyApplication before the activity is
	 * attached, so resources loaded afterwards use that language.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
	   super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
	}

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState); 
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
	
    /**
     * Order matters: the map library is initialized before super.onCreate, the layout is set
     * before the fragment and drawer look up their views, and the route listener and progress
     * dialog are ready before any route event can arrive.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		SKDemoUtils.initializeLibrary(this);
		super.onCreate(savedInstanceState);
		Log.i(this.getClass().getName(),"onCreate");
		celebrus = new CSAWrapper(this);
		celebrus.startActivity();
		celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_MAP_MAIN);
		tracker = new MyRouteTracker(this, true);
		Bundle b = getIntent().getExtras();
		if ( b != null) {
			// getBoolean returns false when the key is missing, so an intent with other extras
			// turns the transition off.
			tutorial_was_shown = b.getBoolean(KEY_INTENT_EXTRA_TUTORIAL_WAS_SHOWN);
		}
		
		SKMapSurfaceView.preserveGLContext = false;
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_main);
		// Only a fresh start adds the map fragment; after a restore the fragment manager brings
		// back the old one, and adding again would stack two map fragments.
		if (savedInstanceState == null) {
			MyFragmentMain mapFragment = new MyFragmentMain();
			getSupportFragmentManager().beginTransaction().add(R.id.container, mapFragment).commit();
			// Runs the add now instead of later, so getMapHolder can find the fragment during the
			// rest of startup.
			getSupportFragmentManager().executePendingTransactions();
		}
		
		setupNavigationDrawer();
    	currentPositionProvider = new SKCurrentPositionProvider(this);
    	currentPositionProvider.setCurrentPositionListener(this);
    	// Starts position updates that feed onCurrentPositionUpdate for the whole life of the
    	// activity.
    	currentPositionProvider.requestLocationUpdates(true, true, true);
    	registerAppListener();
    	
    	SKRouteManager.getInstance().setRouteListener(this);
    	progress = new ProgressDialog(this);
    	String str_calc = getResources().getString(R.string.Calculating_route);
    	progress.setMessage(str_calc);
    	progress.setCancelable(false);
	}
	
	// ugly fragment searching.
	SKMapViewHolder getMapHolder() {
		// Scans the attached fragments for the first MyFragmentMain and returns the holder view
		// from its layout; when there is no such fragment, or the fragment list is null, the
		// result is null.
		SKMapViewHolder holder = null;
		List<Fragment> allFragments = getSupportFragmentManager().getFragments();
		if (allFragments != null) {
			for(Fragment f : allFragments) {
				if (f instanceof MyFragmentMain) {
					MyFragmentMain my = (MyFragmentMain) f;
					holder = (SKMapViewHolder) my.getView().findViewById(R.id.map_surface_holder);
					break;
				}
			}
		}
		return holder;
	}

   /**
    * Any marker and callout is cleared before the map view is paused, so a resumed map starts
    * without a stale marker.
    */
   @Override
   protected void onPause() {
      super.onPause();
	  clearMap();
	  SKMapViewHolder mapHolder = getMapHolder();
      mapHolder.onPause();
   }
   
   /**
    * Besides resuming the map, this applies the stored mute preference to the advice player and
    * checks the location settings on every return, for example after the user comes back from the
    * settings screen.
    */
   @Override
   protected void onResume() {
      super.onResume();
		if (tutorial_was_shown) {
			overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
			tutorial_was_shown = false;
	    }
		mDrawerLayout.closeDrawers();
		SKMapViewHolder mapHolder = getMapHolder();
		mapHolder.onResume();
		boolean mute = MyApplication.getInstance().permanentGetMute();
		if (mute) {
			ScAdvicePlayer.getInstance().enableMute();
		}else {
			ScAdvicePlayer.getInstance().disableMute();
		}
		checkLocationService();
   }
   
   /**
    * Releases what onCreate set up: the analytics activity, location updates and any registered
    * receivers.
    */
   @Override
   protected void onDestroy() {
      super.onDestroy();

      celebrus.stopActivity();
      currentPositionProvider.stopLocationUpdates();
      if (receiver_event != null) {
    	  unregisterReceiver(receiver_event);
      }
      if (receiver_navigate != null) {
    	  unregisterReceiver(receiver_navigate);
      }
   }
   
   /**
    * Only the first key-down of the back key is routed to onBackPressed; repeats from a held key
    * fall through to the default handling.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
	        onBackPressed();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
   
   /**
    * Asks before quitting; Yes finishes the activity, shuts down the map library and then kills
    * the process, so nothing after that call runs.
    */
   private void confirmExit() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		String title = this.getResources().getString(R.string.Message_question_confirm);
		String message = this.getResources().getString(R.string.Message_confirm_exit);
		final MyActivityMain main = this;
		builder1.setTitle(title);
		builder1.setMessage(message);
		builder1.setCancelable(true);
		builder1.setPositiveButton(
		    R.string.Confirm_Yes,
		    new DialogInterface.OnClickListener() {
		        @Override
				public void onClick(DialogInterface dialog, int id) {
		        	main.finish();
		        	SKMaps.getInstance().destroySKMaps();
		        	android.os.Process.killProcess(android.os.Process.myPid());
		        }
		    });
	
		builder1.setNegativeButton(
		    R.string.Confirm_No,
		    new DialogInterface.OnClickListener() {
		        @Override
				public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		        }
		    });
	
		AlertDialog alert11 = builder1.create();
		alert11.show();
   }
   
   /**
    * Back works as a stack of states, checked in order: an in-progress route calculation is
    * cancelled, then a running navigation is stopped, then a raised search panel is lowered, then
    * an open drawer is closed, and only with all of these settled, and the panel not animating,
    * the exit dialog appears.
    */
   @Override
   public void onBackPressed() {
		MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
		if (isCalculatingRoute) {
			isCalculatingRoute = false;
			MyApplication.getInstance().postEvent(EVENT_NAVIGATION_STATUS_CHANGED, null);
			// Calls onActivityResult with result code 0, which equals RESULT_CANCELED, so the same
			// reset path runs as for a cancelled route screen and the current route is cleared.
			onActivityResult(0, 0, null);
		}else if (isNavigating()) {
   			MyApplication.getInstance().postEvent(EVENT_NAVIGATION_STOP, null);
   		}else if (mssv != null) {
   			if (mssv.getState() != MyScrollingSearchView.STATE.DOWN) {
   				mssv.setStateDelayed(MyScrollingSearchView.STATE.DOWN, false);
   			}else {
   				if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
   					mDrawerLayout.closeDrawers();
   				}else { 
   					if (!mssv.isAnimating()) {
   						confirmExit();
   					}
   				}
   			}
   		}
   }
   
   /**
    * Chooses 3D display if the stored preference asks for it or navigation is running, otherwise
    * 2D, then loads the night or day style from the map resources directory according to the
    * night-mode preference.
    */
   private void setMapMode(SKMapViewHolder mapHolder) {
	   SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
		boolean map3dmode = MyApplication.getInstance().permanentGetMap3DMode();
		if (map3dmode || isNavigating()) {
			mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);
		}else {
			mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
		}
		boolean nightmode = MyApplication.getInstance().permanentGetNightMode();
		MyApplication app = MyApplication.getInstance();
		SKMapViewStyle style = (nightmode) ?
				new SKMapViewStyle(app.getMapResourcesDirPath() + "nightstyle/", "nightstyle.json") :
			    new SKMapViewStyle(app.getMapResourcesDirPath() + "daystyle/", "daystyle.json");
		mapView.getMapSettings().setMapStyle(style);
   }
   
   /**
    * Adds the full-screen tutorial when it has never been shown, or when the app is updating and
    * the update tutorial has not been shown; for example, tutorial shown, updating and update
    * tutorial unseen still adds it.
    */
   private void addTutorialViewIfNotShown() {
	    MyApplication myApplication = MyApplication.getInstance();
	   	boolean tutorialShown = myApplication.permanentWasTutorialShown();
	    boolean isUpdating = myApplication.isAppUpdating(this.getApplicationContext());
	   	boolean update1_1TutorialShown = myApplication.permanentWasUpdate1_1TutorialShown();
	   	if (!tutorialShown || (isUpdating && !update1_1TutorialShown)) {
		   	ViewGroup container = (ViewGroup) findViewById(R.id.container);
		   	MyTutorialView tutorialView = (MyTutorialView) container.findViewById(MyFragmentMain.TUTORIAL_PANEL_ID);

		   	// The tutorial id is looked up first so a second surface creation does not stack a
		   	// second tutorial over the first.
		   	if (tutorialView == null) { // check if view is added to container already.
				tutorialView = MyTutorialView.factory(this, container, celebrus);
				tutorialView.setId(MyFragmentMain.TUTORIAL_PANEL_ID);
				FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				int margin = 0;
				flp.topMargin = margin;
				flp.leftMargin = margin;
				container.addView(tutorialView, flp);
			}
		}
   }

   /**
    * Called by the map holder once its surface exists; it applies the map mode, restores the
    * arrival panel state, starts pending navigation and centers on a known position when not
    * navigating.
    */
   public void onSurfaceCreated(SKMapViewHolder holder) {
	   Log.i(this.getClass().getName(),"onSurfaceCreated");
	   addTutorialViewIfNotShown();
	   setMapMode(holder);
	   MyApplication.MyNavigationParams params = MyApplication.getInstance().getNavigationParams();
	   View view = findViewById(MyFragmentMain.ARRIVAL_PANEL_ID);
	   // When the stored navigation parameters say the destination was already reached, the
	   // arrival status event is posted again so the recreated arrival panel shows it.
	   if(view != null && params != null && params.isArrived()){
		   MyApplication.getInstance().postEvent(EVENT_UPDATE_NAVIGATION_DESTINATION_REACHED_STATUS, null);
	   }
	   if (readyToNavigate) {
		   setAdvicesAndStartNavigation(holder);
	   }
	   MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
	   // From here on onCurrentPositionUpdate may touch the map; before this it only records the
	   // position.
	   surfacecreated = true;
	   hideKeyboard();
	   SKPosition position = MyApplication.getInstance().getCurrentPosition();
	   if (position != null && !isNavigating()) {
		   SKMapViewHolder mapHolder = getMapHolder();
		   if (mapHolder != null) {
			   SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
			   // Feeds the last known position to the positioner so the current-position marker
			   // has a location before the next fix arrives.
			   SKPositionerManager.getInstance().reportNewGPSPosition(position);
			   if (MyApplication.getInstance().permanentWasUpdate1_1TutorialShown()) {				   // Only show current location at start up if user has already viewed the tutorial
				   mapView.centerOnCurrentPosition(zoom_default_map, false, 0);
			   }

			   if (SKPositionerManager.getInstance().getCurrentGPSPosition(false).getCoordinate().getLatitude() != 0) {
			   }
		   }
	   }
   }
   
   /**
    * The recorded pan time is kept in lastPanTime for later comparison with the current time.
    */
   public void onActionPan() {
	   Log.i(this.getClass().getName(),"onActionPan");
	   lastPanTime = System.currentTimeMillis();
   }
   
   public void onActionZoom() {
	   Log.i(this.getClass().getName(),"onActionZoom");
   }
   public void onAnnotationSelected(SKAnnotation annotation) {
	   Log.i(this.getClass().getName(),"onAnnotationSelected");
   }
   public void onBoundingBoxImageRendered(int status) {
	   Log.i(this.getClass().getName(),"onBoundingBoxImageRendered");
   }
   public void onCompassSelected() {
	   Log.i(this.getClass().getName(),"onCompassSelected");
   }
   public void onCurrentPositionSelected() {
	   Log.i(this.getClass().getName(),"onCurrentPositionSelected");
   }
   public void onCustomPOISelected(SKMapCustomPOI customPOI) {
	   Log.i(this.getClass().getName(),"onCustomPOISelected");
   }
   public void onDoubleTap(SKScreenPoint point) {
	   Log.i(this.getClass().getName(),"onDoubleTap");
   }
   public void onGLInitializationError(String msg) {
	   Log.w(this.getClass().getName(),"onGLInitializationError");
   }
   public void onScreenshotReady(Bitmap bitmap) {
   }
   
   public void onInternationalisationCalled(int status) {
	   Log.i(this.getClass().getName(),"onInternationalisationCalled");
   }
   public void onInternetConnectionNeeded() {
	   Log.i(this.getClass().getName(),"onInternetConnectionNeeded");
   }
   /**
    * A new lookup is started only when none is running, so repeated presses during a lookup are
    * dropped.
    */
   public void onLongPress(SKScreenPoint pos) {
	   if (!mGeocodeInProgress) {
		   verifyGeocode(pos);
	   }
   }
   
   /**
    * Converts the screen point to a coordinate on the calling thread, then runs the reverse
    * geocode on the shared thread pool so the network call stays off the UI thread.
    */
   private void verifyGeocode(SKScreenPoint pos) {
	   final SKMapViewHolder mapHolder = getMapHolder();
	   if (mapHolder != null) {
		   final SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
		   final SKCoordinate coordinate = mapView.pointToCoordinate(pos);
		   mGeocodeInProgress = true;
		   new AsyncTask<Void, Void, Void>() {
			   @Override
			   protected Void doInBackground(Void... params) {
				   try {
					   ArcGisRgcAddress response = ArcGisTools.geocodeReverse(coordinate.getLatitude(), coordinate.getLongitude());
					   handleGeocodeResponse(response, mapHolder, mapView);
					   // The flag is cleared when the lookup returns, whether or not an address
					   // was found; an IOException clears it in the catch block below.
					   mGeocodeInProgress = false;
				   } catch (IOException e) {
					   Log.e(TAG, "onLongPress > verifyGeocode > doInBackground: ", e);
					   mGeocodeInProgress = false;
				   }

				   return null;
			   }

		   }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	   }
   }
   
   /*
    * Transfer network call results to the ui thread.
    */
   private void handleGeocodeResponse (final ArcGisRgcAddress response, final SKMapViewHolder mapHolder, final SKMapSurfaceView mapView) {
	   // Runs on the background thread; only a known address leads to any change, and the map work
	   // is posted to the UI thread because views and the map may only be changed there.
	   if (response != null && response.addressIsKnown()) {
		   // The marker is placed on the coordinate returned by the geocoder, not on the pressed
		   // point.
		   final SKCoordinate correctedCoordinate = new SKCoordinate(response.getLatitude(), response.getLongitude());
		   runOnUiThread(new Runnable() {
			   public void run() {
				   clearMap();
				   addMarkerToMap(mapView, mapHolder, correctedCoordinate, response.getFormattedAddress(), true);
				   mGeocodeInProgress = false;
			   }
		   });
	   }
   }
   
   /**
    * Does nothing until a callout has been created by addMarkerToMap; after that it hides the
    * callout, marks it hidden so auto-centering resumes, and removes all annotations, custom POIs
    * and overlays from the map.
    */
   public void clearMap() {
	   if (mCalloutView != null) {
		   mCalloutView.hide();
		   mCalloutIsHidden = true;
		   SKMapViewHolder mapHolder = getMapHolder();
		   if (mapHolder != null) {
			   SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
			   mapView.deleteAllAnnotationsAndCustomPOIs();
			   mapView.clearAllOverlays();
		   }
	   }
   }

   /**
    * Shows the marker and callout for a fixed per-country tutorial place, without the drop
    * animation.
    */
   public void addTutorialMarker() {
	   final SKMapViewHolder mapHolder = getMapHolder();
	   if (mapHolder != null) {
		   final SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
		   final SKCoordinate coordinate = getTutorialCoordinate();
		   String address = getTutorialAddress();
		   addMarkerToMap(mapView, mapHolder, coordinate, address, false);
	   }
   }

   /**
    * Places one annotation with a custom marker view, then shows the holder's callout above it and
    * moves the map so both stay in view.
    */
   private void addMarkerToMap(final SKMapSurfaceView mapView, final SKMapViewHolder mapHolder, final SKCoordinate coordinate, String address, boolean withAnimation) {
	   SKAnnotation annotation = new SKAnnotation(64);
	   annotation.setAnnotationType(33);
	   annotation.setLocation(coordinate);
	   // The annotation is drawn only at zoom level 5 or closer.
	   annotation.setMininumZoomLevel(5);
	   SKAnnotationView annotationView = new SKAnnotationView();
	   annotationView.setView(new MyCustomMarkerView(this));
	   annotation.setAnnotationView(annotationView);
	   // The pin-drop animation is used only when requested, which is the long-press path; the
	   // tutorial marker appears without it.
	   SKAnimationSettings animationSettings = (withAnimation) ? SKAnimationSettings.ANIMATION_PIN_DROP : SKAnimationSettings.ANIMATION_NONE;
	   mapView.addAnnotation(annotation, animationSettings);

	   mCalloutView = mapHolder.getCalloutView();

	   MyCustomCalloutView customCalloutView = new MyCustomCalloutView(this, address, withAnimation);
	   setCalloutListener(customCalloutView, coordinate);
	   mCalloutView.setCustomView(customCalloutView);
	   // The callout is lifted by half of the marker view height less a 40 dp tail; for a 120 px
	   // marker on a density of 2, the tail is 80 px and the offset is (120 - 80) / 2 = 20 px.
	   int tail_offset = MyApplication.convertDpToPx(this, 40);
	   float popupHeight = annotationView.getView().getHeight() - tail_offset;  
	   mCalloutView.setVerticalOffset(popupHeight / 2);
	   mCalloutView.showAtLocation(coordinate, false);  

	   // Half of the callout's measured height decides how far the map centre moves upward; for a
	   // 300 px callout the map centres 150 px above the marker.
	   int calloutViewHeight = mCalloutView.getChildAt(0).getMeasuredHeight()/2;
	   centerMap(coordinate, mapView, calloutViewHeight, withAnimation);
	   mCalloutIsHidden = false;
   }

   /**
    * Both buttons end with clearMap; the confirm button first sends the coordinate to the server
    * through NetworkRequestManager.
    */
   private void setCalloutListener(MyCustomCalloutView customCalloutView, final SKCoordinate coordinate) {
	   customCalloutView.setYesClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {

			   NetworkRequestManager.addPOItoServer(coordinate.getLatitude(), coordinate.getLongitude());
			   clearMap();
		   }
	   });
	   customCalloutView.setCancelClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   clearMap();
		   }
	   });
   }

   /**
    * Moves the map centre up from the coordinate by the given pixel amount so the callout above
    * the marker is visible; for a point at y = 800 and an amount of 150, the map centres on the
    * coordinate under y = 650, over 500 ms with animation or at once without.
    */
   private void centerMap(SKCoordinate coordinate, SKMapSurfaceView mapView, int calloutViewHeight, boolean withAnimation){
	   SKScreenPoint point = mapView.coordinateToPoint(coordinate);
	   point.setY(point.getY() - calloutViewHeight);
	   SKCoordinate chosenCoordinate = mapView.pointToCoordinate(point);
	   if (withAnimation) {
		   mapView.animateToLocation(chosenCoordinate,500);
	   } else {
		   mapView.animateToLocation(chosenCoordinate,0);
	   }
   }

   /**
    * Picks the tutorial coordinate by the app's country setting, with one fallback location for
    * every other country.
    */
   private SKCoordinate getTutorialCoordinate(){
	   SKCoordinate coordinate = new SKCoordinate();
	   MyApplication.MyCountry country = MyApplication.getInstance().getCountry();
	   switch (country) {
	   case FI : coordinate.setLatitude(60.168010); coordinate.setLongitude(24.941569); break;
	   case SV : coordinate.setLatitude(59.336787); coordinate.setLongitude(18.072757); break;
	   case NO : coordinate.setLatitude(59.912956); coordinate.setLongitude(10.747705); break;
	   default : coordinate.setLatitude(51.507191); coordinate.setLongitude(-0.127265); break;
	   }
	   
	   return coordinate;
   }

   /**
    * Returns the label shown in the tutorial callout, chosen by the same country switch as
    * getTutorialCoordinate.
    */
   private String getTutorialAddress(){
	   String address = "";
	   MyApplication.MyCountry country = MyApplication.getInstance().getCountry();
	   switch (country) {
	   case FI : address="Mannerheimintie 1"; break;
	   case SV : address="Sturegatan 1"; break;
	   case NO : address="Storgata 1"; break;
	   default : address="1 Whitehall"; break;
	   }

	   return address;
   }
   
   /**
    * Any touch on the map removes the marker and callout.
    */
   public void onMapActionDown(SKScreenPoint point) {
	   clearMap();
   }
   
   public void onMapActionUp(SKScreenPoint point) {
	   Log.i(this.getClass().getName(),"onMapActionUp");
   }
   
   public void onMapPOISelected(SKMapPOI mapPOI) {
	   Log.i(this.getClass().getName(),"onMapPOISelected");
   }
   
   public void onMapRegionChangeEnded(SKCoordinateRegion region) {
	   Log.i(this.getClass().getName(),"onMapRegionChangeEnded");
   }
   
   public void onMapRegionChangeStarted(SKCoordinateRegion region) {
	   Log.i(this.getClass().getName(),"onMapRegionChangeStarted");
   }
   
   public void onMapRegionChanged(SKCoordinateRegion region) {
	   Log.i(this.getClass().getName(),"onMapRegionChanged");
   }
   
   public void onObjectSelected(int id) {
	   Log.i(this.getClass().getName(),"onObjectSelected");
   }
   
   public void onPOIClusterSelected(SKPOICluster cluster) {
	   Log.i(this.getClass().getName(),"onPOIClusterSelected");
   }
   
   public void onRotateMap() {
	   Log.i(this.getClass().getName(),"onRotateMap");
   }
   
   /**
    * During navigation a tap posts an event to show or hide the lower navigation message panel;
    * outside navigation a tap only logs.
    */
   public void onSingleTap(SKScreenPoint point) {
	   if (isNavigating()) {
		   MyApplication.getInstance().postEvent(EVENT_TOGGLE_LOW_NAVIGATION_MESSAGE, null);
	   }
	   Log.i(this.getClass().getName(),"onSingleTap");
   }
   
   /**
    * Logs the position with two decimals, or which part of it is null.
    */
   private void logCoordinate(final String msg, SKPosition pos) {
	   if (pos == null) {
		   Log.i(this.getClass().getName(),msg + " logCoordinate pos == null");
	   }else {
		   SKCoordinate c = pos.getCoordinate();
		   if (c == null) {
			   Log.i(this.getClass().getName(),msg + " logCoordinate c == null");
		   }else {
			   String m = String.format(Locale.ENGLISH,"Location lat = %.2f lon = %.2f", c.getLatitude(), c.getLongitude());
			   Log.i(this.getClass().getName(),msg + " logCoordinate - " + m);
		   }
	   }
   }
   
   /**
    * Gives true only after the map surface exists and before the map has been centered once;
    * callers set the centered flag right after centering, so this allows one automatic centering
    * per reset of that flag.
    */
   private boolean centerMapByLocation() {
	   long currentTime = System.currentTimeMillis();
	   long l = currentTime - lastPanTime;
	   // The map is centered by location only once after the surface has been created.
	   return surfacecreated && !MyApplication.getInstance().isMapCenteredOnce();
   }
   
   /**
    * The position is always stored in MyApplication and passed to the tracker, even before the map
    * surface exists, so other screens and the diary see every fix.
    */
   public void onCurrentPositionUpdate(SKPosition currentPosition) {
	   MyApplication.getInstance().setCurrentPosition(currentPosition);
	   if (tracker != null) {
		   tracker.updateLocation(currentPosition);
	   }
	   if (!surfacecreated) {
		   Log.i(this.getClass().getName(),"onCurrentPositionUpdate - no surface");
		   return;
	   }
	   final SKMapViewHolder mapHolder = getMapHolder();
	   if ( mapHolder != null) {
		   final SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
		   if (mapView != null) {
			   logCoordinate("currentPosition", currentPosition);
			   SKCoordinate skc = currentPosition.getCoordinate();
			   if (skc != null) {
				   // Each fix is passed to the positioner so the map's own position marker and
				   // navigation follow this provider.
				   SKPositionerManager.getInstance().reportNewGPSPosition(currentPosition);
				   MyApplication myApplication = MyApplication.getInstance();
				   if (isNavigating()) {
					   // While navigating the map follows the navigation camera, so the centered
					   // flag is set and only the navigation parameters get the new location.
					   myApplication.setMapCenteredOnce(true);
					   MyApplication.MyNavigationParams navparams = myApplication.getNavigationParams();
					   if (navparams != null) {
						   navparams.updateLocation(currentPosition);
					   }
				   }else if (centerMapByLocation() && mCalloutIsHidden && myApplication.permanentWasUpdate1_1TutorialShown()) {
					   mapView.animateToLocation(skc,500);
					   MyApplication.getInstance().setMapCenteredOnce(true);
				   }
			   }
		   }
	   }
   }

   /**
    * Copies street, distance to the next advice and remaining time and distance into a message
    * without an icon and posts it for the navigation panels.
    */
   public void onUpdateNavigationState(SKNavigationState navigationState) {
	   String street = navigationState.getCurrentAdviceCurrentStreetName();
	   int distance = navigationState.getCurrentAdviceDistanceToAdvice();
	   int secondsToDestination = navigationState.getCurrentAdviceTimeToDestination();
	   int distanceToDestination = navigationState.getCurrentAdviceDistanceToDestination();
	   MyNavigationMessage m = new MyNavigationMessage();
	   m.setDistanceToAdvice(distance);
	   m.setIconpath(null);
	   m.setLocation(street);
	   m.setDistanceToDestination(distanceToDestination);
	   m.setSecondsToDestination(secondsToDestination);
	   MyApplication.getInstance().postEvent(EVENT_NAVIGATION_MESSAGE, m);
	   Log.i(this.getClass().getName(),"onUpdateNavigationState " + navigationState.toString());
   }
   public void onViaPointReached(int index) {
	   Log.i(this.getClass().getName(),"onViaPointReached " + index);
   }

/*** The color for forbidden streets in the visual advice image. ***/
   public float[] getColorRed() {
      // Four components with red fully on and the last at 0.1, passed as the forbidden-street
      // colour.
      return new float[] { 1.0f, 0.0f, 0.0f, 0.1f };
   }

/*** The color for allowed streets in the visual advice image. ***/
   public float[] getColorGray() {
      // Equal grey components of 0.6 with the last at 0.1, passed as the allowed-street colour.
      return new float[] { 0.6f, 0.6f, 0.6f, 0.1f };
   }

/*** The color for the route street in the visual advice image. ***/
   public float[] getColorBlack() {
      // All colour components zero with the last at 0.7, passed as the route-street colour.
      return new float[] { 0.0f, 0.0f, 0.0f, 0.7f };
   }
   
   /**
    * Renders the first crossing image to a fixed file in the map resources directory, replacing
    * the previous one, and posts a message that points to it; when the first advice did not
    * change, the posted message carries a null icon path.
    */
   public void onVisualAdviceChanged(boolean firstVisualAdviceChanged,
	         boolean secondVisualAdviceChanged, SKNavigationState navigationState) {
	      
	      // when a new advice image is received, render it
	      String path = null;
	      if (firstVisualAdviceChanged) {
	         SKCrossingDescriptor currentImageCrossingDescriptor = navigationState.getFirstCrossingDescriptor();
	         String respath = MyApplication.getInstance().getMapResourcesDirPath();
	         path = respath + "/current_advice_image.png";
	         SKVisualAdviceColor firstVisualAdviceColor = new SKVisualAdviceColor();
	         firstVisualAdviceColor.setAllowedStreetColor(this.getColorGray());
	         firstVisualAdviceColor.setForbiddenStreetColor(this.getColorRed());
	         firstVisualAdviceColor.setRouteStreetColor(this.getColorBlack());
	         SKNavigationManager.getInstance().renderVisualAdviceImage(currentImageCrossingDescriptor, path, firstVisualAdviceColor);
	     }
	   String street = navigationState.getCurrentAdviceCurrentStreetName();
	   int distance = navigationState.getCurrentAdviceDistanceToAdvice();
	   MyNavigationMessage m = new MyNavigationMessage();
	   m.setDistanceToAdvice(distance);
	   m.setIconpath(path);
	   m.setLocation(street);
	   MyApplication.getInstance().postEvent(EVENT_NAVIGATION_MESSAGE, m);
   }

   public void onDestinationReached() {
	   Log.i(this.getClass().getName(),"onDestinationReached");
	   celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_REACH_DESTINATION);
	   MyApplication.getInstance().postEvent(EVENT_UPDATE_NAVIGATION_DESTINATION_REACHED_STATUS, null);
   }
   
   public void onReRoutingStarted() {
	   Log.i(this.getClass().getName(),"onReRoutingStarted");
   }

public void onFreeDriveUpdated(String countryCode, String streetName, String referenceName,
		SKNavigationState.SKStreetType streetType, double currentSpeed, double speedLimit) {
	// nop
}

/**
 * Plays the advice audio files on the system audio stream; muting is applied by the player from
 * the preference set in onResume.
 */
public void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile) {
	SKLogging.writeLog(this.getClass().getSimpleName()," onSignalNewAdviceWithAudioFiles " + Arrays.asList(audioFiles), 3);
	ScAdvicePlayer.getInstance().playAdvice(audioFiles,AudioManager.STREAM_SYSTEM);
}

public void onSignalNewAdviceWithInstruction(String instruction) {
	Log.i(this.getClass().getName(),"onSignalNewAdviceWithInstruction " + instruction);
}

public void onSpeedExceededWithAudioFiles(String[] adviceList, boolean speedExceeded) {
	String msg = String.format(Locale.ENGLISH,"speedExceeded=%b", speedExceeded);
	Log.i(this.getClass().getName(),"onSpeedExceededWithAudioFiles " + msg);
}

public void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded) {
	String msg = String.format(Locale.ENGLISH,"instruction = %s speedExceeded=%b",instruction, speedExceeded);
	Log.i(this.getClass().getName(),"onSpeedExceededWithInstruction " + msg);
}

public void onTunnelEvent(boolean onTunnelEvent) {
	String msg = String.format(Locale.ENGLISH,"onTunnelEvent=%b", onTunnelEvent);
	Log.i(this.getClass().getName(),"onTunnelEvent " + msg);
}
   
   /**
    * Maps the navigation manager's integer mode to the SDK enum by its ordinal and treats every
    * mode other than DISABLED as navigating.
    */
   public static boolean isNavigating() {
	   int imode = SKNavigationManager.getInstance().getNavigationMode();
	   SKNavigationSettings.SKNavigationMode mode = SKNavigationSettings.SKNavigationMode.values()[imode];
	   return mode != SKNavigationSettings.SKNavigationMode.DISABLED;
   }

   /**
    * Outside API levels 16 to 18 this always reports false, since on other levels route
    * calculation runs in MyActivityRoute instead of this screen.
    */
   public boolean isCalculatingRoute() {
	   return (!isJellyBean()) ? false : isCalculatingRoute;
   }
   
   /**
    * After stopping, the map animates back to the current position at the default zoom over 500
    * ms; without a holder the centered flag is reset so the next fix re-centers through
    * onCurrentPositionUpdate.
    */
   public void centerAndStopNavigation() {
	   stopNavigation();
	   SKMapViewHolder mapHolder = getMapHolder();
	   if (mapHolder == null) {
		   MyApplication.getInstance().setMapCenteredOnce(false);
	   }else {
		   SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
		   if (mapView != null) {
			   mapView.centerOnCurrentPosition(zoom_default_map, true, 500);
		   }
	   }
   }
   
   public void openDrawer() {
	   mDrawerLayout.openDrawer(Gravity.START);
   }
   
   /**
    * Makes the search panel visible and raises it, when the panel exists.
    */
   public void launchAddressSearch() {
	   MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
	   if (mssv != null) {
		   mssv.setVisibility(MyScrollingSearchView.VISIBLE);
		   mssv.setStateDelayed(MyScrollingSearchView.STATE.UP, false);
	   }
   }
   
   public void launchClaims() {
	    Intent myIntent = new Intent(this, MyActivityClaims.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(myIntent);
   }
   
   /**
    * Hides the search panel, announces the status change, then starts car navigation with the
    * stored navigation type on the given map view, with this activity receiving the navigation
    * callbacks.
    */
   private void startNavigation(SKMapSurfaceView mapView) {
	   Log.i(this.getClass().getName(),"startNavigation");
	   MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
	   if (mssv != null) {
		   mssv.setVisibility(MyScrollingSearchView.GONE);
	   }

	   MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_STATUS_CHANGED, null);
	   
	   SKNavigationSettings navigationSettings = new SKNavigationSettings();
	   navigationSettings.setNavigationType(MyApplication.getInstance().permanentGetNavigationType());
	   navigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.CAR);
	   
	   SKNavigationManager navigationManager = SKNavigationManager.getInstance();
	   navigationManager.setMapView(mapView);
	   navigationManager.setNavigationListener(this);
	   navigationManager.startNavigation(navigationSettings);
	   // Sets the camera centre setting to 0.5 after navigation has started.
	   mapView.getMapSettings().getCameraSettings().setCenter(0.5f);
   }
   
   /**
    * Clears the navigation parameters and announces the change before stopping, so listeners see
    * the new state; the route and navigation are stopped only when a mode is active, then the
    * stored 2D or 3D mode is restored and the arrival and search panels reset.
    */
   private void stopNavigation() {
	   SKMapViewHolder mapHolder = getMapHolder();
	   SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
	   Log.i(this.getClass().getName(),"stopNavigation");
	   MyApplication.getInstance().setNavigationParams(null);
	   MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_STATUS_CHANGED, null);

	   int imode = SKNavigationManager.getInstance().getNavigationMode();
	   SKNavigationSettings.SKNavigationMode mode = SKNavigationSettings.SKNavigationMode.values()[imode];
	   Log.i(this.getClass().getSimpleName(),"Mode = " + mode.toString());
	   if (mode != SKNavigationSettings.SKNavigationMode.DISABLED) {
		   SKRouteManager.getInstance().clearCurrentRoute();
		   SKNavigationManager.getInstance().stopNavigation();
	   }
	   boolean is3d = MyApplication.getInstance().permanentGetMap3DMode();
	   SKMapSettings.SKMapDisplayMode mapmode = (is3d) ? SKMapSettings.SKMapDisplayMode.MODE_3D : SKMapSettings.SKMapDisplayMode.MODE_2D;
	   if (mapView != null) {
		   mapView.getMapSettings().setMapDisplayMode(mapmode);
	   }

	   MyArrivedToView view = (MyArrivedToView)findViewById(MyFragmentMain.ARRIVAL_PANEL_ID);
	   if(view != null){
		   view.setState(MyArrivedToView.STATE.DOWN);
	   }
	   MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
	   if (mssv != null) {
		   mssv.setVisibility(MyScrollingSearchView.VISIBLE);
		   mssv.setStateDelayed(MyScrollingSearchView.STATE.DOWN, false);
	   }
   }
   
   /**
    * Clears readyToNavigate first so a later surface creation does not start navigation twice,
    * then records the start time and starting point in the navigation parameters before switching
    * to 3D and starting.
    */
   private void setAdvicesAndStartNavigation(SKMapViewHolder mapHolder) {
	   readyToNavigate = false;
	   MyApplication.getInstance().initSkobblerLanguage();
	   MyNaviPanelLow mlnp = (MyNaviPanelLow)findViewById(MyFragmentMain.NAVIPANEL_LOW_ID);
	   if (mlnp != null) {
		   mlnp.setState(MyNaviPanelLow.STATE.DOWN);
	   }

	   MyApplication.MyNavigationParams navparams = MyApplication.getInstance().getNavigationParams();
	   navparams.setNavigationStartTime(System.currentTimeMillis());
	   SKPosition pos = MyApplication.getInstance().getCurrentPosition();
	   if (pos == null) {
		   navparams.setFromAddress("Unknown");
	   }else {
		   // Until the reverse geocoder answers, the start is stored as longitude then latitude
		   // with two decimals, for example (24.94, 60.17).
		   String from = String.format(Locale.ENGLISH,"(%.2f, %.2f)", pos.getCoordinate().getLongitude(), pos.getCoordinate().getLatitude());
		   navparams.setFromAddress(from);
		   MyReverseGeocoder rgc = new MyReverseGeocoder(MyReverseGeocoder.MyReverseGeocoder_TYPE.NAVIGATE_FROM);
		   rgc.launchRequest(pos.getCoordinate().getLatitude(), pos.getCoordinate().getLongitude());
	   }

	   SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
	   mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);
	   startNavigation(mapView);
   }

   /**
    * Lowers the lower navigation panel before opening settings.
    */
   private void showSettings() {
	   Log.i(this.getClass().getName(),"Settings will be launched.");
	   MyNaviPanelLow mlnp = (MyNaviPanelLow)findViewById(MyFragmentMain.NAVIPANEL_LOW_ID);
	   if (mlnp != null) {
		   mlnp.setState(MyNaviPanelLow.STATE.DOWN);
	   }
	    Intent myIntent = new Intent(this, MyActivitySettings.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(myIntent);
   }
   
   private void showFeedback() {
	    Intent myIntent = new Intent(this, MyActivityFeedback.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(myIntent);
   }
   
   private void showLangChange() {
	    Intent myIntent = new Intent(this, MyActivityWelcomeLangSelect.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    Bundle b = new Bundle();
		b.putBoolean(KEY_INTENT_EXTRA_LANG_CHANGE_MODE, true);
		myIntent.putExtras(b);
	    startActivity(myIntent);
   }
   
   /**
    * Continue wipes all app data through MyApplication and restarts at the splash screen in a new
    * task, clearing every activity of the old task.
    */
   private void showReset() {
	   AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	   String yes = this.getResources().getString(R.string.Button_Continue);
	   String cancel = this.getResources().getString(R.string.Message_cancel);
	   String title = this.getResources().getString(R.string.Message_question_confirm);
	   String message = this.getResources().getString(R.string.Message_reset_info);
	   final MyActivityMain main = this;
	   builder1.setTitle(title);
	   builder1.setMessage(message);
	   builder1.setCancelable(true);
	   builder1.setPositiveButton(
	       yes,
	       new DialogInterface.OnClickListener() {
	           @Override
			public void onClick(DialogInterface dialog, int id) {
	        	   MyApplication.getInstance().resetAllData();
	        	   Intent myIntent = new Intent(main, MyActivitySplash.class);
	        	   myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
	        	   startActivity(myIntent);
	           }
	       });

	   builder1.setNegativeButton(
	       cancel,
	       new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               dialog.cancel();
	           }
	       });

	   AlertDialog alert11 = builder1.create();
	   alert11.show();
   }
   
   private void showAbout() {
	    Intent myIntent = new Intent(this, MyActivityAbout.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(myIntent);
   }
   
   private void showSignin() {
	    Intent myIntent = new Intent(this, MyActivitySignIn.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(myIntent);
   }
   
   private void showProfile() {
	    Intent myIntent = new Intent(this, MyActivityUserProfile.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(myIntent);
   }
   
   
   /**
    * Any running navigation is stopped first; on API levels 16 to 18 the calculation runs in this
    * screen through a status event carrying the destination, otherwise MyActivityRoute is started
    * for a result with request code 1.
    */
   public void launchRouteCalculation(ArcGisParcelableResult destination) {
	   stopNavigation();
	   if (isJellyBean()) {
		   hideKeyboard();
		   MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
		   if (mssv != null) {
			   mssv.setState(MyScrollingSearchView.STATE.DOWN, true);
		   }
		   isCalculatingRoute = true;
		   MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_STATUS_CHANGED, destination);
	   }else {
		    Intent myIntent = new Intent(this, MyActivityRoute.class);
		    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    myIntent.putExtra(KEY_INTENT_EXTRA_DESTINATION, destination);
		    this.startActivityForResult(myIntent, 1);
	   }
	   // The map surface is treated as gone until onSurfaceCreated runs again, so position updates
	   // do not touch the map before then.
	   surfacecreated = false;
   }

   public void showDiary() {
	    Intent myIntent = new Intent(this, MyActivityDiary.class);
	    myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    startActivity(myIntent);
   }

   /**
    * Called both by the route screen and directly by onBackPressed; it resets the calculating
    * state and the search panel, and only while the search panel exists does it start navigation
    * on OK or clear the route on cancel.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
	   isCalculatingRoute = false;
	   SKMapSurfaceView.preserveGLContext = false;
	   MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
	   if (mssv != null) {
		   mssv.setState(MyScrollingSearchView.STATE.DOWN, false);
		   EditText edit = (EditText) mssv.findViewById(MyScrollingSearchView.VIEW_EDIT_TEXT);
		   if (edit != null) {
			   edit.setText("");
		   }
	       if (resultCode == RESULT_OK) {
	    	  celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_START_NAVIGATION); 
		      // On API levels 16 to 18 the map surface is still present, so navigation starts now;
		      // otherwise it waits for onSurfaceCreated through readyToNavigate.
		      if (isJellyBean()) {
	    	      SKMapViewHolder holder = getMapHolder();
		    	  setAdvicesAndStartNavigation(holder);
		      }else {
		    	  readyToNavigate = true;
		      }
		   }
		   if (resultCode == RESULT_CANCELED) {
			  SKRouteManager.getInstance().clearCurrentRoute(); 
		   }
	   }
   }
   
   /**
    * Registers one receiver for MAP_EVENT_INTENT that turns event codes from other views into
    * actions on this activity; codes with no branch, such as EVENT_ANIMATION_ENDED, have no
    * effect.
    */
   private void registerAppListener () {
	    final MyActivityMain main = this;
	    IntentFilter filter = new IntentFilter(MAP_EVENT_INTENT);
		receiver_event = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getExtras().getInt(KEY_EVENT); 
			if (event == EVENT_ADDRESS_SELECTED) {
				 main.addressSelected();
			}else if (event == EVENT_NAVIGATION_STOP) {
				MyActivityMain.this.celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_STOP_NAVIGATION);
				 main.centerAndStopNavigation();
			}else if (event == EVENT_SETTINGS) {
				showSettings();
			}else if (event == EVENT_NAVIGATION_END) {
				 main.centerAndStopNavigation();	
			}else if (event == EVENT_ADDRESS_CANCELED) {
				 main.addressCanceled();	
			}
			else if (event == EVENT_ANIMATION_ENDED) {
			}else if (event == EVENT_CLOSE_TUTORIAL) {
				// Closing the tutorial stores that it was shown, removes its view if present and
				// clears the map before centering on the current position.
				MyApplication.getInstance().permanentSetTutorialShown(true);
				ViewGroup container = (ViewGroup) MyActivityMain.this.findViewById(R.id.container);
				MyTutorialView iv = (MyTutorialView) container.findViewById(MyFragmentMain.TUTORIAL_PANEL_ID);
				if (iv != null) {
					container.removeView(iv);
				}
				clearMapAndCenter();
			}else if (event == EVENT_NAVIGATION_CALCULATE_ROUTE) {
			   // The destination travels as the KEY_MESSAGE extra; a missing one is ignored.
			   ArcGisParcelableResult destination = (ArcGisParcelableResult) intent.getExtras().get(KEY_MESSAGE);
			   if (destination != null) {
				   launchRouteCalculation(destination);
			   }
			}else if (event == EVENT_KEYBOARD_HIDE_REQUEST) {
				hideKeyboard();
			}else if (event == EVENT_MAP_FRAGMENT_CREATED) {
			   SKMapViewHolder holder = getMapHolder();
			   // This is where the map holder gets this activity as its surface listener, which
			   // drives onSurfaceCreated and the other map callbacks.
			   holder.setMapSurfaceListener(main);
			}else if (event == EVENT_CLOSE_DRAWER) {
				if (mDrawerLayout != null) {
					mDrawerLayout.closeDrawers();
				}
			}else if (event == EVENT_CELEBRUS_SEARCH) {
				if (celebrus != null) {
					celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_SEARCH);
				}
			}else if (event == EVENT_CELEBRUS_SEARCH_HISTORY) {
				if (celebrus != null) {
					celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_SEARCH_HISTORY);
				}
			}
		}
	    };	  
		registerReceiver(receiver_event, filter, MyApplication.EVENT_PERMISSION, null);
   }
 
	
   /**
    * Removes any marker and callout, then jumps without animation to the current position at the
    * default zoom.
    */
   private void clearMapAndCenter() {
	   clearMap();
	   SKMapViewHolder mapHolder = getMapHolder();
	   if (mapHolder != null) {
		   mapHolder.getMapSurfaceView().centerOnCurrentPosition(zoom_default_map, false, 0);
	   }
   }

   /**
    * Only hides the keyboard; the search panel is looked up but not changed.
    */
   private void addressCanceled() {
	   MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
	   hideKeyboard();
   }

   /**
    * Lowers the search panel and hides the keyboard once an address has been picked.
    */
   private void addressSelected() {
	   MyScrollingSearchView mssv = (MyScrollingSearchView)findViewById(MyFragmentMain.SEARCH_PANEL_ID);
	   if (mssv != null) {
		   mssv.setStateDelayed(MyScrollingSearchView.STATE.DOWN, true);
	   }
		hideKeyboard();
   }
   
   /**
    * The keyboard is hidden only when some view has focus, since its window token is needed.
    */
   public void hideKeyboard() {
	   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	   View focus = this.getCurrentFocus();
	   if (focus != null) {
		   imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	   }
   }
   

   /**
    * The drawer list takes two thirds of the screen width, for example 720 px on a 1080 px wide
    * screen, and each tap is mapped to an action by asking the adapter which kind of row was
    * tapped.
    */
   private void setupNavigationDrawer() {
	    ArrayList<String> list = new ArrayList<String>();
	    String settings = this.getResources().getString(R.string.Menu_Settings);
	    list.add(settings);
	    mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
	    ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
	    int width = MyApplication.getInstance().getScreenDimensions().x*2/3;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
        params.width = width;
	    mDrawerList.setLayoutParams(params);
	    final MyDrawerAdapter adapter = new MyDrawerAdapter(this);
	    mDrawerList.setAdapter(adapter);
	    mDrawerList.setBackgroundColor(Color.WHITE);

	    // Set the list's click listener
	    mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		boolean close = adapter.isCloseView(view);
	    		boolean settings = adapter.isSettingsView(view);
	    		boolean feedback = adapter.isFeedbackView(view);
	    		boolean about = adapter.isAboutView(view);
	    		boolean lang = adapter.isLangView(view);
	    		boolean reset = adapter.isResetView(view);
	    		boolean diary = adapter.isDiaryView(view);
	    		boolean signin_or_profile = adapter.isSignInView(view);
	    		boolean profile = adapter.isProfileView(view);
	    		boolean logout = adapter.isLogout(view);
	    		// Logout is checked apart from the chain below: it clears the user profile, closes
	    		// the drawer and refreshes the rows so the sign-in entry shows again.
	    		if (logout) {
	    			MyApplication.getInstance().setUserProfile(null);
	    			mDrawerLayout.closeDrawers();
	    			adapter.refresh();
	    		}
	    		
	    		if (close) {
	    			mDrawerLayout.closeDrawers();
	    		}else if (settings) {
	    			MyActivityMain.this.showSettings();
	    		}else if (about) {
	    			MyActivityMain.this.showAbout();
	    		}else if (feedback) {
	    			MyActivityMain.this.showFeedback();
	    		}else if (lang) {
	    			MyActivityMain.this.showLangChange();
	    		}else if (reset) {
	    			MyActivityMain.this.showReset();
	    		}else if (signin_or_profile) {
	    			MyActivityMain.this.showSignin();
	    		}else if (diary) {
	    			MyActivityMain.this.showDiary();
	    		}else if (profile) {
	    			MyActivityMain.this.showProfile();
	    		}
	    	}
	    });
   }
   
   // DO NOT CALL ANYTHING FROM SKOBBLER METHODS THAT WILL BLOCK THE UI CALLS!
   
	@Override
	public void onAllRoutesCompleted() {
		// not used
		Log.i(this.getClass().getName(),"onAllRoutesCompleted");
	}
	
	/**
	 * Route callbacks are received because onCreate sets this activity as the route listener;
	 * these handlers only log.
	 */
	@Override
	public void onOnlineRouteComputationHanging(int status) {
		// not used
		Log.i(this.getClass().getName(),"onOnlineRouteComputationHanging");
	}
	
	@Override
	public void onRouteCalculationCompleted(SKRouteInfo routeInfo) {
		// not used
		Log.i(this.getClass().getName(),"onRouteCalculationCompleted");
	}
	
	@Override
	public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode errorCode) {
		// not used
		Log.i(this.getClass().getName(),"onRouteCalculationFailed");
	}
	
	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer) {
		// not used
		Log.i(this.getClass().getName(),"onServerLikeRouteCalculationCompleted");
	}
	
	/**
	 * True for API levels 16 to 18 inclusive; this choice decides whether route calculation runs
	 * in this screen or in MyActivityRoute.
	 */
	public static boolean isJellyBean() {
		int version = Build.VERSION.SDK_INT;
		return (version >= Build.VERSION_CODES.JELLY_BEAN &&
			    version <= Build.VERSION_CODES.JELLY_BEAN_MR2);
	}
	
	/**
	 * Shows the start button when a route exists and hides it when none does, then shows or
	 * dismisses the progress dialog according to calculating.
	 */
	public void updateCalculationStatus(boolean calculating, boolean hasroute) {
		Button b = (Button) findViewById(MyActivityRoute.VIEW_ID_START_BUTTON);
		if (b != null && hasroute) {
			b.setVisibility(View.VISIBLE);
		}
		if (b != null && !hasroute) {
			b.setVisibility(View.GONE);
		}
		if (calculating) {
	    	progress.show();
		}else {
			progress.dismiss();
		}
	}
	
	/**
	 * The settings button opens Wi-Fi settings when only Wi-Fi is off and location settings
	 * otherwise; only No thanks records the warning, so choosing settings lets the dialog appear
	 * again on the next resume if something is still off.
	 */
	private void warnAboutLocationService(String str_text, final boolean wifionly) {
		Resources r = getResources();
		String str_title = r.getString(R.string.location_warn_title);
		String str_no_thanks = r.getString(R.string.location_no_thanks);
		String str_settings = r.getString(R.string.location_settings);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		dialog.setTitle(str_title);
		dialog.setMessage(str_text);
		final MyActivityMain main = this;
		DialogInterface.OnClickListener positive_listener =  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String settings = android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS;
				if (wifionly) {
					settings = android.provider.Settings.ACTION_WIFI_SETTINGS;
				}
				Intent myIntent = new Intent(settings);
				main.startActivity(myIntent);
			}
		};
		DialogInterface.OnClickListener negative_listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				MyApplication.getInstance().setWarned_about_location(true);
			}
		};
		dialog.setPositiveButton(str_settings, positive_listener);
		dialog.setNegativeButton(str_no_thanks, negative_listener);
		dialog.show();
	}
	
	/**
	 * Warns when location, high-accuracy location or Wi-Fi is off, unless the user already
	 * declined; for example, location on, high accuracy on and Wi-Fi off gives a Wi-Fi-only
	 * warning.
	 */
	private void checkLocationService() {
		boolean loc_enabled = MyApplication.getInstance().isLocationServiceEnabled(this);
		boolean loc_high = MyApplication.getInstance().isHighResolutionLocationEnabled(this);
		boolean wifi_enabled = MyApplication.getInstance().isWifiEnabled();
		if ((!loc_enabled || !loc_high || !wifi_enabled) && !MyApplication.getInstance().isWarned_about_location()) {
				boolean onlywifi = false;
				if (loc_enabled && loc_high && !wifi_enabled) {
					onlywifi = true;
				}
				String msg = getLocationWarningMessage(loc_enabled, loc_high, wifi_enabled);
				warnAboutLocationService(msg, onlywifi);
		}
	}
	
	/**
	 * Joins one text per disabled setting with a blank line between them; when location is on, the
	 * result starts with a newline, as each later part is prefixed with one.
	 */
	private String getLocationWarningMessage(boolean loc_enabled, boolean loc_high, boolean wifi_enabled) {
		String ret = "";
		Resources r = getResources();
		if (!loc_enabled) {
			ret = r.getString(R.string.location_warn_text);
		}
		if (!loc_high) {
			if (ret.length() != 0) ret += "\n";
			ret += "\n" + r.getString(R.string.location_warn_high);
		}
		if (!wifi_enabled) {
			if (ret.length() != 0) ret += "\n";
			ret += "\n" + r.getString(R.string.location_warn_wifi);
		}
		return ret;
	}
}
