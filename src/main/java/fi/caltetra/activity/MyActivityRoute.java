/*
 * Shows a route preview screen with a map, a navigation bar titled with the destination's name, a
 * route selector bar and a start-navigation button that starts hidden. onCreate builds the views
 * and reads the destination from the launching intent. Once the map surface exists,
 * onSurfaceCreated centers the map and passes the current position and the destination to
 * MyRouteSelectorBar. updateCalculationStatus then toggles the progress dialog and the start
 * button, and passes the destination to the selector a second time after the first finished
 * calculation. Pressing the start button returns RESULT_OK to the caller; an unknown current
 * position instead ends the activity with a toast.
 */
package fi.caltetra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.positioner.SKPosition;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.SKDemoUtils;
import fi.caltetra.views.MyNavigationBar;
import fi.caltetra.views.MyRouteSelectorBar;

public class MyActivityRoute extends MyActivityCheckAppStatus implements SKMapSurfaceListener {
    /**
     * Fixed view ids, so these views can be found again with findViewById; updateCalculationStatus
     * looks up the start button by VIEW_ID_START_BUTTON.
     */
    public static final int VIEW_ID_NAVIBAR = 20000;
    public static final int VIEW_ID_ROUTESELECTOR = 20001;
    public static final int VIEW_ID_START_BUTTON = 20002;

    public static final int wrap = LinearLayout.LayoutParams.WRAP_CONTENT;
    /**
     * Read from the launching intent in onCreate; the extra must be present, or
     * destination.getName() there throws.
     */
    private ArcGisParcelableResult destination = null;
    private SKMapViewHolder holder = null;
    private MyRouteSelectorBar myRouteSelectorBar = null;
    private ProgressDialog progress = null;
    private CSAWrapper celebrus = null;

    /**
     * Set by the first updateCalculationStatus call with calculating false, so redrawPath runs at
     * most once per activity instance.
     */
    private boolean alreadyRedrawn = false;

    /**
     * Updates the start button and progress dialog according to the route calculation state.
     *
     * @param calculating whether a route is currently being calculated
     * @param hasroute whether a route is available
     */
    public void updateCalculationStatus(boolean calculating, boolean hasroute) {
        // The first non-calculating call only redraws and leaves the button and dialog as they
        // are. For example, calls (true,false), (false,true), (false,true) show the progress
        // dialog, then redraw, then show the button and dismiss the dialog.
        if (!alreadyRedrawn && !calculating) {
            redrawPath();
            alreadyRedrawn = true;
        } else {
            Button startNavButton = (Button) findViewById(VIEW_ID_START_BUTTON);
            if (startNavButton != null && hasroute) {
                startNavButton.setVisibility(View.VISIBLE);
            }
            if  (startNavButton != null && !hasroute) {
                startNavButton.setVisibility(View.GONE);
            }

            if (calculating) {
                progress.show();
            } else {
                progress.dismiss();
            }
        }
    }

    /**
     * Uses the same current-position check as onSurfaceCreated, so the activity closes instead of
     * routing from an unknown start.
     */
    private void redrawPath() {
        SKPosition current = MyApplication.getInstance().getCurrentPosition();
        if (current == null) {
            String err = getResources().getString(R.string.Message_failed_calculate);
            Log.i(this.getClass().getName(), "Your location is currently unknown. -> route can't be calculated.");
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            finish(); // don't try to navigate to the destination..
        } else {
            myRouteSelectorBar.setDestination(current, destination);
        }
    }

    /**
     * Static, so any activity can add the same button. It is added GONE and becomes visible only
     * when updateCalculationStatus sees a route.
     */
    public static void addStartNavigationButton(Activity act, FrameLayout rootview, View.OnClickListener ocl) {
        Point dimensions = MyApplication.getInstance().getScreenDimensions();
        int bgcolor = act.getResources().getColor(R.color.if_bg_color);
        Drawable button_drawable1 = act.getResources().getDrawable(R.drawable.if_button_bg_selector);

        Button b = new Button(act);
        b.setId(VIEW_ID_START_BUTTON);
        String text = act.getResources().getString(R.string.Start_Navigation);
        b.setText(text);
        b.setTextColor(bgcolor);
        b.setBackgroundColor(bgcolor);

        // Replaces the plain background color set just above with the selector drawable.
        b.setBackgroundDrawable(button_drawable1);
        b.setOnClickListener(ocl);
        Point screen = MyApplication.getInstance().getScreenDimensions();
        // The button is two thirds of the screen width, centered horizontally, with its top set so
        // that a button of default height ends 5% above the bottom. For example, on a 1080x1920
        // screen with h = 120: w = 720, leftMargin = 180, topMargin = 1920 - 120 - 96 = 1704.
        int w = screen.x * 2 / 3;
        int h = MyScreenTools.getDefaultButtonHeight(act);
        // The layout height is wrap_content; h is used only to place the top margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, wrap);
        params.topMargin = dimensions.y - h - dimensions.y * 5 / 100;
        params.leftMargin = (dimensions.x - w) / 2;
        rootview.addView(b, params);
        b.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyApplication.getInstance().updateAppLang(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map library is initialized first, before super.onCreate and before the layout
        // holding the map view holder is inflated.
        SKDemoUtils.initializeLibrary(this);
        super.onCreate(savedInstanceState);

        celebrus = new CSAWrapper(this);
        celebrus.startActivity();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        progress = new ProgressDialog(this);
        String str_calc = getResources().getString(R.string.Calculating_route);
        progress.setMessage(str_calc);
        // Not cancelable, so the user cannot dismiss the dialog while a calculation is running;
        // only updateCalculationStatus and onDestroy dismiss it.
        progress.setCancelable(false);

        SKMapSurfaceView.preserveGLContext = false;

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSupportActionBar().hide();

        setContentView(R.layout.activity_route_select);
        // added in XML..
        ViewGroup rootView = (ViewGroup) findViewById(R.id.my_route_container);
        int navheight = MyScreenTools.getDefaultNavbarHeight(this);

        MyNavigationBar mnb = MyNavigationBar.createNavigationPanel(rootView, VIEW_ID_NAVIBAR, navheight);
        // add separator
        {
            View v = new View(this);
            int bcolor = getResources().getColor(R.color.if_light_gray);
            v.setBackgroundColor(bcolor);
            int w3 = ViewGroup.LayoutParams.MATCH_PARENT;
            FrameLayout.LayoutParams s_params = new FrameLayout.LayoutParams(w3, 1);
            // A 1-pixel line directly below the navigation bar. The route selector is placed at
            // navheight + 1 so that it starts just under this line.
            s_params.topMargin = navheight;
            rootView.addView(v, s_params);
        }
        myRouteSelectorBar = MyRouteSelectorBar.createRouteSelector(this, celebrus, navheight + 1, rootView, VIEW_ID_ROUTESELECTOR);

        destination = (ArcGisParcelableResult) this.getIntent().getExtras().get(MyActivityMain.KEY_INTENT_EXTRA_DESTINATION);

		mnb.setTitle(destination.getName());

        holder = (SKMapViewHolder) this.findViewById(R.id.map_surface_holder);
        holder.setMapSurfaceListener(this);


        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells the caller that navigation should start; the caller receives RESULT_OK
                // with an empty intent.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        };

        // The cast requires my_route_container to be a FrameLayout, because the button's
        // FrameLayout.LayoutParams depend on it.
        addStartNavigationButton(this, (FrameLayout)rootView, ocl);

    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
        // The map view holder follows the activity's pause and resume so that map rendering stops
        // and restarts with it.
        holder.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);

        holder.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissed here so that the dialog does not stay attached to the destroyed activity's
        // window.
        progress.dismiss();
        celebrus.stopActivity();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The remaining empty callbacks are required by SKMapSurfaceListener and are ignored; only
     * onSurfaceCreated acts on map events.
     */
    @Override
    public void onActionPan() {

    }

    @Override
    public void onActionZoom() {

    }

    @Override
    public void onAnnotationSelected(SKAnnotation arg0) {

    }

    @Override
    public void onBoundingBoxImageRendered(int arg0) {

    }

    @Override
    public void onCompassSelected() {

    }

    @Override
    public void onCurrentPositionSelected() {

    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI arg0) {

    }

    @Override
    public void onDoubleTap(SKScreenPoint arg0) {

    }

    @Override
    public void onGLInitializationError(String arg0) {

    }

    @Override
    public void onInternationalisationCalled(int arg0) {

    }

    @Override
    public void onInternetConnectionNeeded() {

    }

    @Override
    public void onLongPress(SKScreenPoint arg0) {

    }

    @Override
    public void onMapActionDown(SKScreenPoint arg0) {

    }

    @Override
    public void onMapActionUp(SKScreenPoint arg0) {

    }

    @Override
    public void onMapPOISelected(SKMapPOI arg0) {

    }

    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion arg0) {

    }

    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion arg0) {

    }

    @Override
    public void onMapRegionChanged(SKCoordinateRegion arg0) {

    }

    @Override
    public void onObjectSelected(int arg0) {

    }

    @Override
    public void onPOIClusterSelected(SKPOICluster arg0) {

    }

    @Override
    public void onRotateMap() {

    }

    @Override
    public void onSingleTap(SKScreenPoint arg0) {

    }

    /**
     * Centers the map on the current position and sets the route destination.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder holder) {
        SKPosition current = MyApplication.getInstance().getCurrentPosition();

        if (current == null) {
            String err = getResources().getString(R.string.Message_failed_calculate);
            Log.i(this.getClass().getName(), "Your location is currently unknown. -> route can't be calculated.");
            Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
            finish(); // don't try to navigate to the destination..
        } else {
            // Centers the map on the user at the default navigation zoom before the destination is
            // handed to the route selector.
            holder.getMapSurfaceView().centerOnCurrentPosition(MyActivityMain.zoom_default_nav, true, 500);
            myRouteSelectorBar.setDestination(current, destination);
        }
    }

    @Override
    public void onScreenshotReady(Bitmap bitmap) {

    }
}
