/*
 * Builds the map screen's overlay UI in code and switches it between route-calculation,
 * turn-by-turn navigation and plain map display. onCreateView inflates the layout and adds the
 * overlay buttons, the search panel, the upper and lower navigation panels and the arrival panel.
 * On Jelly Bean it also adds a title bar, a route selector and a start button. It then registers a
 * broadcast receiver that routes app events to updateNavigationMode, updateNavigationStatus and
 * the panels. The mode setters show or hide views by id and adjust screen lock and orientation.
 * The last icon, distance and street shown are kept in fields, saved with the instance state and
 * restored when the view is recreated.
 */
package fi.caltetra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteSettings;

import fi.caltetra.R;
import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.MyActivityRoute;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.childgps.MyNavigationMessage;
import fi.caltetra.poi.MyPoiManager;
import fi.caltetra.tools.MyFormatter;
import fi.caltetra.views.MyArrivedToView;
import fi.caltetra.views.MyNaviPanelHigh;
import fi.caltetra.views.MyNaviPanelLow;
import fi.caltetra.views.MyNavigationBar;
import fi.caltetra.views.MyRouteSelectorBar;
import fi.caltetra.views.MyScrollingSearchView;

/**
 * The main fragment displays the map and allows easy access to most
 * functions in the application.
*/
public class MyFragmentMain extends Fragment implements OnClickListener, OnTouchListener {
   
   public static final boolean DEBUG = false;

   // main views
   public static final int COMPASS_BUTTON_ID = 1000+6;
   /**
    * Every id here is looked up with findViewById, so two views sharing one id would make those
    * lookups return whichever view is found first.
    */
   public static final int MENU_BUTTON_ID = 1000+7;
   public static final int ASSISTANT_BUTTON_ID = 1000+8;
   public static final int IF_BUTTON_ID = 1000+9;
   
   // navigation 
   public static final int NAVIPANEL_ID = 1000 + 1;
   public static final int NAVIPANEL_ICON_ID = 1000 + 2;
   /**
    * Id of the lower panel showing remaining time, distance and destination address.
    */
   public static final int NAVIPANEL_LOW_ID = 1000 + 10;

   // search panel
   public static final int SEARCH_PANEL_ID = 1012;
   
   /**
    * The receiver raises this panel when the destination-reached event arrives.
    */
   public static final int ARRIVAL_PANEL_ID = 1011;
   /**
    * The receiver writes the last POI message into a TextView with this id and skips the update if
    * no such view exists.
    */
   public static final int DEBUG_MSG_VIEW = 1014;
   // navigation panel related receiver
   private BroadcastReceiver receiver_event = null;
   
   public static final int TUTORIAL_PANEL_ID = 1013;
   // various layout arguments
   private static final int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
   
   /**
    * Ids of the title bar and the separator line, both created only on the Jelly Bean path of
    * onCreateView.
    */
   private static final int VIEW_ID_NAVIBAR = 1212121;
   private static final int VIEW_ID_SEPARATOR = 1212122;
   
   /**
    * Id given to the route selector bar, shown only in route calculation mode.
    */
   public static final int ROUTE_SELECTOR_BAR = 1015;
   
   /**
    * Last icon path, distance text and street text put on the upper panel. They are saved in
    * onSaveInstanceState and put back on the panel in onCreateView.
    */
   private String latestIconPath = null;
   private String distanceString = null;
   private String streetString = null;
   
   PowerManager.WakeLock wakeLock = null;
   
   /**
    * Registers an event listener to update the navigation panel.
    */
   private void registerAppListener() {
      // Only broadcasts with the MAP_EVENT_INTENT action reach the receiver, and the event code
      // inside the extras picks the branch.
      IntentFilter ift = new IntentFilter(MyActivityMain.MAP_EVENT_INTENT);
      // Kept so the anonymous receiver can call the fragment's own update methods.
      final MyFragmentMain main = this;
      receiver_event = new BroadcastReceiver() {
         @Override   
         public void onReceive(Context context, final Intent intent) {
            int event = intent.getExtras().getInt(MyActivityMain.KEY_EVENT);
            Log.i(getClass().getName(), "Received event " + event);
            if( event == MyActivityMain.EVENT_NAVIGATION_STATUS_CHANGED ) {
               // The result may be null; updateNavigationMode then cannot enter route calculation
               // mode.
               ArcGisParcelableResult agpp = (ArcGisParcelableResult) intent.getExtras().get(MyActivityMain.KEY_MESSAGE);
               main.updateNavigationMode(agpp);
            } else if( event == MyActivityMain.EVENT_NAVIGATION_MESSAGE ) {
               MyNavigationMessage m = (MyNavigationMessage) intent.getExtras().get(MyActivityMain.KEY_MESSAGE);
               // A missing message is dropped, so the panels keep their previous content.
               if( m != null ) {
                  main.updateNavigationStatus(m);
               }
            } else if( event == MyActivityMain.EVENT_TOGGLE_LOW_NAVIGATION_MESSAGE ) {
               View vv = getView().findViewById(NAVIPANEL_LOW_ID);
               ((MyNaviPanelLow) vv).toggle();
            } else if( event == MyActivityMain.EVENT_UPDATE_NAVIGATION_DESTINATION_REACHED_STATUS ) {
               // The arrived flag is set before setStatus so the panel reads params that already
               // say arrived. Later status updates also show a zero distance on the upper panel
               // because of this flag.
               Log.i(getClass().getName(), "Processing event EVENT_UPDATE_NAVIGATION_DESTINATION_REACHED_STATUS");
               // we should see the "you have arrived" fullscreen notice
               View view = getView().findViewById(ARRIVAL_PANEL_ID);
               if( view != null ) {
                  MyArrivedToView matv = (MyArrivedToView) view;
                  MyApplication.getInstance().getNavigationParams().setArrived(true);
                  matv.setStatus(MyApplication.getInstance().getNavigationParams());
                  matv.setState(MyArrivedToView.STATE.UP);
               }
            } else if( event == MyActivityMain.EVENT_UPDATE_LOCATION_DEBUG_MSG ) {
               // Debug aid: the panel text is replaced on each location debug event.
               TextView view = (TextView) getView().findViewById(DEBUG_MSG_VIEW);
               if( view != null ) {
                  String msg = MyPoiManager.getInstance().getLastPoiMessage();
                  view.setText(msg);
               }
            }
         }
      };                                                                     
      // Passing EVENT_PERMISSION means only senders holding that permission can deliver events.
      // The receiver is registered once per view creation and removed in onDestroyView.
      this.getActivity().registerReceiver(this.receiver_event, ift, MyApplication.EVENT_PERMISSION, null);
   }
      
   /**
    * Pushes one navigation message onto the upper and lower panels if the fragment's view exists.
    * A message without an icon reuses the last known icon. For example, a message with icon "a"
    * followed by one with a null icon shows "a" both times, and the second message is changed to
    * carry "a".
    */
   protected void updateNavigationStatus(MyNavigationMessage m) {
      if( m != null ) {
         Log.i(getClass().getSimpleName(), m.toString());
   
         View parent = getView();
         
         if( parent != null ) {
            if( m.getIconpath() == null ) {
               m.setIconpath(latestIconPath );
            } else {
               // Remember the newest icon so later icon-less messages and saved state can use it.
               this.latestIconPath = m.getIconpath();
            }
            
            MyNaviPanelHigh high = (MyNaviPanelHigh) parent.findViewById(NAVIPANEL_ID);
            MyNaviPanelLow low = (MyNaviPanelLow) parent.findViewById(NAVIPANEL_LOW_ID);
   
            if( high != null ) {
               high.setIcon(m.getIconpath());
               // The upper panel shows the distance to the next advice. Once navigation is marked
               // arrived, the distance is forced to formatDistance(0) whatever the message says.
               this.distanceString = MyFormatter.formatDistance(m.getDistanceToAdvice());
               if( MyApplication.getInstance().getNavigationParams().isArrived()) {
                  this.distanceString = MyFormatter.formatDistance(0);
               }
               this.streetString = m.getLocation();
               high.setDistanceString(this.getActivity(), this.distanceString);
               high.setStreetString(this.getActivity(), this.streetString);
            }
            if( low != null ) {
               // The lower panel shows totals to the destination rather than to the next advice.
               int distance = m.getDistanceToDestination();
               String strdist = MyFormatter.formatDistance(distance);
               int seconds = m.getSecondsToDestination();
               String strtime =  MyFormatter.formatTime(seconds);
               low.setTime(strtime);
               low.setDistance(strdist);
               
               MyApplication.MyNavigationParams params = MyApplication.getInstance().getNavigationParams();
               // Address and city are only set when the navigation params hold a destination
               // address. Otherwise the panel keeps whatever it showed before.
               if( params != null && params.getToAddress() != null ) {
                  String toaddr = params.getToAddress();
                  String tocity = params.getToCity();
                  low.setAddress(toaddr);
                  low.setCity(tocity);
               }
            }
         }
      }
   }

   /*
    * Returns the search panel to its history list when the fragment is resumed.
    */
   @Override
   public void onResume() {
      super.onResume();
      MyScrollingSearchView mssv = (MyScrollingSearchView) getView().findViewById(SEARCH_PANEL_ID);
      if( mssv != null ) {
         mssv.resumeToHistoryList();
      }
   }

   /**
    * Refreshes the state of the menu button. A search panel that is up shows a close map icon, 
    * a search panel that is down shows the menu icon.
    */
   
   public void refreshMenuButton() {
      if( this.getActivity() != null ) {
         ImageView b = (ImageView) this.getActivity().findViewById(MyFragmentMain.MENU_BUTTON_ID);
         if( b != null ) {
            MyScrollingSearchView mssv = (MyScrollingSearchView) getView().findViewById(SEARCH_PANEL_ID);
            if( mssv != null ) {
               // If the state is neither UP nor DOWN, resid stays 0 and that value is passed to
               // setImageResource.
               int resid = 0;
               MyScrollingSearchView.STATE s = mssv.getState();
               if( s == MyScrollingSearchView.STATE.UP ) {
                  resid = R.drawable.if_closemap;
               } 
               if( s == MyScrollingSearchView.STATE.DOWN ) {
                  resid = R.drawable.if_menu;
               }
               b.setImageResource(resid);            
            }
         }
      }
   }
   
   /**
    * Creates a wrap-content ImageView with the given id and icon and adds it to parent. The top
    * margin comes from margins.y, and both side margins come from margins.x. A rule of 0 or below
    * adds no layout rule, so the button sits at the parent's top left. Callers pass -1 for that
    * case.
    */
   public ImageView createButton(RelativeLayout parent, int id, Drawable icon, int rule, Point margins) {
      ImageView b = new ImageView(parent.getContext());
      b.setImageDrawable(icon);
      b.setScaleType(ScaleType.CENTER_INSIDE);
      b.setId(id);
      RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(wrap, wrap);
      rlp.topMargin = margins.y;
      rlp.leftMargin = margins.x;
      rlp.rightMargin = margins.x;
      if( rule > 0 ) {
         // For the boolean rules used here, such as CENTER_HORIZONTAL or ALIGN_PARENT_RIGHT, the
         // second argument only has to be nonzero to switch the rule on.
         rlp.addRule(rule, 1);
      }
      parent.addView(b, rlp);
      return b;
   }
   

   
   /**
    * Keeps the navigation panel state so it can be restored when the view is recreated.
    */
   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      Log.i(getClass().getName(), "saving latestIconPath == " + latestIconPath);
      Log.i(getClass().getName(), "saving distanceString == " + this.distanceString);
      Log.i(getClass().getName(), "saving streetString == " + this.streetString);
      // These keys must match the ones read back in onCreateView, or the restored fields come back
      // null.
      savedInstanceState.putString("latestIconPath", latestIconPath);
      savedInstanceState.putString("distanceString", this.distanceString);
      savedInstanceState.putString("streetString", this.streetString);
      super.onSaveInstanceState(savedInstanceState);
  }

   
   
   
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager attaches the returned view itself.
      FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.fragment_main, container, false);
      
      // Route-selection views are built only on this path. Elsewhere their ids are absent, so
      // setViewVisibility silently skips them.
      if( MyActivityMain.isJellyBean() ) {
         int navheight = MyScreenTools.getDefaultNavbarHeight(this.getActivity());
         
         // Title bar of height navheight at the top of the frame; setRouteCalculationMode later
         // puts the destination name in it.
         MyNavigationBar.createNavigationPanel(rootView, VIEW_ID_NAVIBAR, navheight);
         // thin separator line below the navigation bar
         View separator = new View(this.getActivity());
         separator.setId(VIEW_ID_SEPARATOR);
         int bcolor = getResources().getColor(R.color.if_light_gray);
         separator.setBackgroundColor(bcolor);
         
         int match = ViewGroup.LayoutParams.FILL_PARENT;
         // A full-width line one pixel high, placed with a top margin of navheight so it sits just
         // under the bar.
         FrameLayout.LayoutParams s_params = new FrameLayout.LayoutParams(match, 1);
         s_params.topMargin = navheight;
         rootView.addView(separator, s_params);
         
         // The selector starts at navheight+1, below the one-pixel separator. For example,
         // navheight 48 puts it at 49.
         MyRouteSelectorBar bar1 = MyRouteSelectorBar.createRouteSelector(this.getActivity(), null, navheight+1,
               rootView, ROUTE_SELECTOR_BAR);
         
         // The start button forwards a result to the activity's onActivityResult with request code
         // 0 and RESULT_OK. It then posts a status-changed event so the receiver re-runs
         // updateNavigationMode.
         OnClickListener ocl = new OnClickListener() {
            @Override
            public void onClick(View v) {
               Activity act = getActivity();
               if( act instanceof MyActivityMain ) {
                  ((MyActivityMain)act).onActivityResult(0, Activity.RESULT_OK, null);
                  MyApplication.getInstance().postEvent(MyActivityMain.EVENT_NAVIGATION_STATUS_CHANGED, null);
               }
            }
         };

         // Hidden until setRouteCalculationMode shows it.
         bar1.setVisibility(View.GONE);
         MyActivityRoute.addStartNavigationButton(this.getActivity(), rootView, ocl);
      }
      
      // area for the overlay buttons
      RelativeLayout area = new RelativeLayout(this.getActivity());
      // Added after the inflated content so it is drawn above it. Touches on the area go to
      // onTouch, which collapses an open search panel.
      rootView.addView(area);
      area.setOnTouchListener(this);
      
      // search panel
      final MyScrollingSearchView mssv = 
            MyScrollingSearchView.createSearchPanel(this, rootView, SEARCH_PANEL_ID);
      // The panel starts invisible and DOWN, and the mode methods later decide whether to show it.
      mssv.setVisibility(View.INVISIBLE);
      mssv.setStateDelayed(MyScrollingSearchView.STATE.DOWN, false);
      View edit = mssv.findViewById(MyScrollingSearchView.VIEW_EDIT_TEXT);
      if( edit != null ) {
         edit.setOnClickListener(this);
         // Touching the edit field raises the panel. Returning false leaves the touch unconsumed,
         // so the click still reaches onClick and starts the address search.
         edit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
               MyScrollingSearchView mssv = (MyScrollingSearchView) MyFragmentMain.this.getView().findViewById(SEARCH_PANEL_ID);
               if( mssv != null ) {
                  mssv.setStateDelayed(MyScrollingSearchView.STATE.UP, false);
               }
               return false;
            }
         });
      }

      // compass panel
      int offset = mssv.getOverButtonOffset(); 
      
      int xmargin = MyScreenTools.getDefaultXMargin(this.getActivity());
      Drawable img_compass = getResources().getDrawable(R.drawable.if_locate);
      int ymargin_compass = xmargin / 2;
      // y = offset - icon height - xmargin/2. For example, offset 400, icon 60 and xmargin 20 give
      // 400-60-10 = 330, which leaves the icon's bottom edge 10 pixels above the offset.
      Point compassmargins = new Point(xmargin, offset-img_compass.getIntrinsicHeight()-ymargin_compass);
      ImageView compass = createButton(area, COMPASS_BUTTON_ID, img_compass, -1, compassmargins);
      compass.setOnClickListener(this);

      // menu panel
      Drawable img_menu = getResources().getDrawable(R.drawable.if_menu);
      // The menu button sits at the top left, xmargin in from the edges.
      ImageView menu = createButton(area, MENU_BUTTON_ID, img_menu, -1, new Point(xmargin, xmargin));
      menu.setOnClickListener(this);

      // logo
      Drawable img_if = getResources().getDrawable(R.drawable.if_logo);
      // The logo is centred horizontally and gets no click listener, so it only decorates.
      createButton(area, IF_BUTTON_ID, img_if, RelativeLayout.CENTER_HORIZONTAL, new Point(xmargin, xmargin));
      
      Drawable img_ass = getResources().getDrawable(R.drawable.if_assistance);
      // The assistance button is aligned to the parent's right edge.
      ImageView ass = createButton(area, ASSISTANT_BUTTON_ID, img_ass, RelativeLayout.ALIGN_PARENT_RIGHT, new Point(xmargin, xmargin));
      ass.setOnClickListener(this);

      // add upper navigation panel
      ViewGroup navarea = (ViewGroup) rootView.findViewById(R.id.navigation_panel_parent);
      // The upper navigation panel goes into the layout's own navigation_panel_parent container,
      // not into the overlay area.
      navarea.setBackgroundColor(Color.WHITE);
      MyNaviPanelHigh navipanel = MyNaviPanelHigh.createNavigationPanel(navarea);
      navipanel.setId(NAVIPANEL_ID);
      navarea.addView(navipanel);

      // And the lower panel too.
      Point screensize = MyApplication.getInstance().getScreenDimensions();
      // The lower panel is sized with the screen height and starts DOWN.
      MyNaviPanelLow mlnp = MyNaviPanelLow.createNavigationPanel(screensize.y, rootView, NAVIPANEL_LOW_ID);
      mlnp.setState(MyNaviPanelLow.STATE.DOWN);
      
      // fullscreen panel when arriving
      MyArrivedToView matv = MyArrivedToView.createArrivalPanel(screensize.y, rootView, MyFragmentMain.ARRIVAL_PANEL_ID);
      // The arrival panel stays DOWN until the destination-reached event raises it.
      matv.setState(MyArrivedToView.STATE.DOWN);

      // Registered here so the receiver's lifetime matches the view's; onDestroyView unregisters
      // it.
      registerAppListener();
      
      
      // restore the saved navigation panel state
      if( savedInstanceState == null ) {
         // On a first creation there is nothing to restore, and the fields keep their current
         // values.
         Log.i(getClass().getName(), "resume failed, savedInstanceState == " + savedInstanceState);
      } else {
         this.latestIconPath = savedInstanceState.getString("latestIconPath");
         this.streetString = savedInstanceState.getString("streetString");
         this.distanceString = savedInstanceState.getString("distanceString");
         Log.i(getClass().getName(), "resumed latestIconPath == " + this.latestIconPath);
         Log.i(getClass().getName(), "resumed streetString == " + this.streetString);
         Log.i(getClass().getName(), "resumed distanceString == " + this.distanceString);
         // Put the saved values back on the freshly created upper panel.
         navipanel.setIcon(this.latestIconPath);
         navipanel.setStreetString(this.getActivity(),this.streetString);
         navipanel.setDistanceString(this.getActivity(),this.distanceString);
      }

      // Tells listeners the map fragment's views now exist.
      MyApplication.getInstance().postEvent(MyActivityMain.EVENT_MAP_FRAGMENT_CREATED, null);

      return rootView;
    }
       
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing null rules out route calculation mode, so the new views start in navigation or
        // display mode depending on MyActivityMain.isNavigating().
        updateNavigationMode(null);
    }

    @Override
    public void onDestroyView() {
       super.onDestroyView();
       // Pairs with the registration in onCreateView so a recreated view does not leave an old
       // receiver behind.
       this.getActivity().unregisterReceiver(this.receiver_event);
     }

    @Override
    public void onClick(View v) {
       // Assumes the host activity is MyActivityMain. The map is cleared before any button's own
       // action runs.
       MyActivityMain attachedActivity = (MyActivityMain) this.getActivity();
       if( attachedActivity != null ) {
          attachedActivity.clearMap();
          if( v.getId() == COMPASS_BUTTON_ID ) {
             attachedActivity.centerAndStopNavigation();
          // contact the if folks
          } else if( v.getId() == ASSISTANT_BUTTON_ID ) {
             attachedActivity.launchClaims();
          } else if( v.getId() == MyScrollingSearchView.VIEW_EDIT_TEXT ) {
             attachedActivity.launchAddressSearch();
          } else if( v.getId() == MENU_BUTTON_ID ) {
             MyScrollingSearchView searchView =  (MyScrollingSearchView) this.getView().findViewById(MyFragmentMain.SEARCH_PANEL_ID);
             if( searchView == null ) {
                // open the drawer again
                attachedActivity.openDrawer();
             }
             // With the search panel down, the menu button opens the drawer. With it up, the
             // button hides the keyboard and collapses the panel, matching the close-map icon
             // refreshMenuButton shows.
             if( searchView.getState() == MyScrollingSearchView.STATE.DOWN ) {
                // open the drawer again
                attachedActivity.openDrawer();
             } else {
             // search panel is already open, switch to home state
                hideKeyboard();
                searchView.setStateDelayed(MyScrollingSearchView.STATE.DOWN, false);
             }
          }
       }
    }
    
    /**
     * Picks the UI mode in priority order. Route calculation needs a MyActivityMain host that is
     * calculating a route and a non-null result. Otherwise active navigation gives navigation
     * mode, and everything else gives display mode.
     */
    private void updateNavigationMode(ArcGisParcelableResult agpp) {

       MyActivityMain mam = null;
       Activity act = this.getActivity();
       if( act instanceof MyActivityMain ) {
          mam = (MyActivityMain) act;
       }
       
       if( mam != null && mam.isCalculatingRoute() && agpp != null ) {
          setRouteCalculationMode(agpp);
       } else if( MyActivityMain.isNavigating() ) {
          setNavigationMode();
       } else {
          setDisplayMode();
       }
    }

    /**
     * Ids with no matching view are ignored, which lets the mode methods list views that exist
     * only on some paths.
     */
    private void setViewVisibility(int viewid, int mode) {
       View v = getView().findViewById(viewid);
       if( v != null ) {
          v.setVisibility(mode);
       }       
    }
    
    private void preventScreenLock() {
       // Keeps the display on while navigating; allowScreenLock clears the same flag.
       this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    private void allowScreenLock() {
       this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Keeps the screen on and, except on Jelly Bean, lets the orientation follow the device. It
     * shows both navigation panels, with the upper one brought to the front so views added later
     * in onCreateView do not cover it. All map controls and route-selection views are hidden.
     */
    private void setNavigationMode() {
       this.preventScreenLock();
       if( !MyActivityMain.isJellyBean() ) {
          this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
       }
       View container = getView();
       if( container != null ) {
          View v = container.findViewById(R.id.navigation_panel_parent);
          if( v != null ) {
             v.setVisibility(View.VISIBLE);
             v.bringToFront();
          }
          setViewVisibility(NAVIPANEL_LOW_ID, View.VISIBLE);
          setViewVisibility(SEARCH_PANEL_ID, View.GONE);
          setViewVisibility(COMPASS_BUTTON_ID, View.GONE);
          setViewVisibility(MENU_BUTTON_ID, View.GONE);
          setViewVisibility(IF_BUTTON_ID, View.GONE);
          setViewVisibility(ASSISTANT_BUTTON_ID, View.GONE);
          setViewVisibility(ROUTE_SELECTOR_BAR, View.GONE);
          setViewVisibility(MyActivityRoute.VIEW_ID_START_BUTTON, View.GONE);
          
          setViewVisibility(VIEW_ID_NAVIBAR, View.GONE);
          setViewVisibility(VIEW_ID_SEPARATOR, View.GONE);
       }
    }

    /**
     * Locks to portrait and lets the screen lock again. It shows the search panel and the overlay
     * buttons and hides every navigation and route-selection view.
     */
    private void setDisplayMode() {
       this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
       this.allowScreenLock();
       View container = getView();
       if( container != null ) {
          View v = container.findViewById(R.id.navigation_panel_parent);
          if( v != null ) {
             v.setVisibility(View.GONE);
          }
          setViewVisibility(NAVIPANEL_LOW_ID, View.GONE);
          setViewVisibility(SEARCH_PANEL_ID, View.VISIBLE);
          setViewVisibility(COMPASS_BUTTON_ID, View.VISIBLE);
          setViewVisibility(MENU_BUTTON_ID, View.VISIBLE);
          setViewVisibility(IF_BUTTON_ID, View.VISIBLE);
          setViewVisibility(ASSISTANT_BUTTON_ID, View.VISIBLE);
          setViewVisibility(ROUTE_SELECTOR_BAR, View.GONE);
          setViewVisibility(MyActivityRoute.VIEW_ID_START_BUTTON, View.GONE);
          setViewVisibility(VIEW_ID_NAVIBAR, View.GONE);
          
          setViewVisibility(VIEW_ID_SEPARATOR, View.GONE);

       }
    }
    
    /**
     * Locks to portrait and lets the screen lock. Views are only switched when a destination and
     * the route selector bar both exist. The bar gets the stored route preference and a route from
     * the current position to the destination. The panels and map controls are hidden, while the
     * bar, title and start button are shown.
     */
    private void setRouteCalculationMode(final ArcGisParcelableResult destination) {
       this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
       this.allowScreenLock();
       View container = getView();
       if( container != null ) {
          MyNavigationBar mnb = (MyNavigationBar) container.findViewById(VIEW_ID_NAVIBAR);
          if( mnb != null ) {
             mnb.setTitle(destination.getName());
          }

          final MyRouteSelectorBar bar = (MyRouteSelectorBar) container.findViewById(ROUTE_SELECTOR_BAR);
       
          if( destination != null && bar != null ) {
             SKRouteSettings.SKRouteMode mode = MyApplication.getInstance().permanentGetCurrentRoutePref();
             bar.setMode(mode);
             
             SKPosition current = MyApplication.getInstance().getCurrentPosition();
             bar.setDestination(current, destination);
             
             View v = container.findViewById(R.id.navigation_panel_parent);
             if( v != null ) {
                v.setVisibility(View.GONE);
             }
             setViewVisibility(NAVIPANEL_LOW_ID, View.GONE);
             setViewVisibility(SEARCH_PANEL_ID, View.GONE);
             setViewVisibility(COMPASS_BUTTON_ID, View.GONE);
             setViewVisibility(MENU_BUTTON_ID, View.GONE);
             setViewVisibility(IF_BUTTON_ID, View.GONE);
             setViewVisibility(ASSISTANT_BUTTON_ID, View.GONE);
             setViewVisibility(ROUTE_SELECTOR_BAR, View.VISIBLE);
             setViewVisibility(MyActivityRoute.VIEW_ID_START_BUTTON, View.VISIBLE);
             setViewVisibility(VIEW_ID_NAVIBAR, View.VISIBLE);
             setViewVisibility(VIEW_ID_SEPARATOR, View.VISIBLE);
          }
       }
    }

    /**
     * Nothing is hidden when no view has focus, since the window token is taken from the focused
     * view.
     */
    public void hideKeyboard() {   
       InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
       //Find the currently focused view, so we can grab the correct window token from it.
       View view = getActivity().getCurrentFocus();
       if( view != null ) {
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
       }
    }

     /**
      * Consumes touches on the overlay area only while the search panel is up, and then hides the
      * keyboard and collapses it. Otherwise it returns false, so the touch goes on to the views
      * below.
      */
     @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
       boolean consumed = false; 
       MyScrollingSearchView mssv = (MyScrollingSearchView) this.getView().findViewById(SEARCH_PANEL_ID);
       if( mssv != null ) {
          boolean isvisible = (mssv.getState() == MyScrollingSearchView.STATE.UP);
          if( isvisible ) {
             consumed = true;
             hideKeyboard();
             mssv.setStateDelayed(MyScrollingSearchView.STATE.DOWN, false); 
          } 
       }
       return consumed;
    }
    
}
