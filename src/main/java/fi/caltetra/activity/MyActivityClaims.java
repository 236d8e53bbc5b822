/*
 * Builds a portrait claims screen inside a scroll view. It shows an optional embedded map, the
 * current position and its address, a call button, a claim-form link and five guidance entries
 * that open an info screen. The raw position text is shown once the map surface is ready, or at
 * once when MyActivityMain.isJellyBean() is true. A reverse geocode request is started at the same
 * time, and its result arrives later as a broadcast that fills the street and town views. The
 * info_lauched flag ties launchInfo, the pause and resume transitions and callbackForAddress
 * together. The broadcast receiver and the CSAWrapper live from onCreate to onDestroy.
 */
package fi.caltetra.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.positioner.SKPosition;

import fi.caltetra.R;
import fi.caltetra.activity.welcome.MyScreenTools;
import fi.caltetra.celebrus.CSAWrapper;
import fi.caltetra.celebrus.CSAWrapper.CELEBRUS_EVENT;
import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyFontAssets;
import fi.caltetra.tools.MyFormatter;
import fi.caltetra.tools.MyReverseGeocoder;
import fi.caltetra.tools.SKDemoUtils;

import java.util.Locale;

/**
 * Claims activity
 * Small map with the current address, contact buttons and claim guidance
 */
@SuppressWarnings("deprecation")
public class MyActivityClaims extends MyActivityCheckAppStatus implements SKMapSurfaceListener, View.OnClickListener {

    /**
     * Shorthands for the layout size constants used throughout onCreate's view building.
     */
    final private int match = LayoutParams.MATCH_PARENT;
    final private int wrap = LayoutParams.WRAP_CONTENT;
    /**
     * Set by launchInfo just before the info screen starts, so that onPause and onResume skip
     * their slide transitions. Only callbackForAddress clears it, and while it is set that method
     * also skips the position lookup.
     */
    private boolean info_lauched = false;
    /**
     * The street and town views are created in onCreate after the receiver is registered, so they
     * can still be null when a broadcast arrives.
     */
    private TextView title_town = null;
    private TextView title_street = null;
    private TextView title_location = null;
    /**
     * Started and sent a first event in onCreate, given an event for each call, claim-link and
     * guidance tap, and stopped in onDestroy.
     */
    private CSAWrapper celebrus = null;
    BroadcastReceiver receiver=null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // apply the app's language to the base context
        newBase = MyApplication.getInstance().updateAppLang(newBase);
        super.attachBaseContext(newBase);
    }

    private void registerAppListener() {
        // Listens only for the MyActivityMain.MAP_EVENT_INTENT action. Inside the receiver, the
        // event type is read from its extras.
        IntentFilter filter = new IntentFilter(MyActivityMain.MAP_EVENT_INTENT);
        final MyActivityClaims claims = this;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only EVENT_REVERSE_GEOCODE_DONE is handled. All other event types on this action are ignored.
                int type=intent.getExtras().getInt(MyActivityMain.KEY_EVENT);
                if (type==MyActivityMain.EVENT_REVERSE_GEOCODE_DONE) {
                    claims.reverseGeocodeDone();
                }
            }
        };
        // Only senders holding MyApplication.EVENT_PERMISSION can deliver to this receiver, and
        // the null handler runs onReceive on the main thread. The matching unregisterReceiver is
        // in onDestroy.
        registerReceiver(receiver, filter, MyApplication.EVENT_PERMISSION, null);
    }
    /**
     * Reads the city and address that the application holds after a geocode finishes and copies
     * them into the two text views. It is called from the broadcast receiver, not from the
     * geocoder directly.
     */
    protected void reverseGeocodeDone () {
        String city = MyApplication.getInstance().getCurrentCity();
        String address = MyApplication.getInstance().getCurrentAddress();

        // The null checks cover a broadcast that arrives before onCreate has created these views.
        if (title_town!=null) {
            title_town.setText(city);
        }
        if (title_street!=null) {
            title_street.setText(address);
        }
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
     * Converts a percentage of the screen height into pixels and gives the view a full-width
     * FrameLayout size with a white background. For example, ph 30 on a 1920-pixel screen gives
     * (1920*30)/100 = 576 pixels. The cast drops any fraction.
     */
    public static void setViewHeight (View v, float ph, int screenheight) {
        int match = LayoutParams.MATCH_PARENT;
        int height = (int)((screenheight * ph)/100f);
        FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(match,height);
        v.setBackgroundColor(Color.WHITE);
        v.setLayoutParams(lay);
    }

    private void handleMapInit(FrameLayout parent) {
        // Without a map there is no surface callback to wait for, so the address lookup runs at
        // once. Otherwise it waits for onSurfaceCreated.
        if (MyActivityMain.isJellyBean()) {
            //NO NEED FOR MAP CALLBACK
            callbackForAddress();

        } else {
            //INIT CALLBACK WITH MAP
            getLayoutInflater().inflate(R.layout.map_embedded, parent, true);
            // The activity-wide lookup finds the holder only because setContentView has already
            // attached the parent to the window.
            SKMapViewHolder mapHolder = (SKMapViewHolder)findViewById(R.id.map_surface_holder);
            mapHolder.setMapSurfaceListener(this);
        }
    }
    /**
     * Wraps MyScreenTools.createSelectionView with this activity passed in both leading arguments,
     * and appends the resulting row to the list. The id is the one onClick later switches on.
     */
    private  void createSelectionView(LinearLayout ll,int textid, int id) {
        String text = getResources().getString(textid);
        View v = MyScreenTools.createSelectionView(this,this, text, id);
        ll.addView(v);
    }
    /**
     * View ids given to the guidance rows. onClick maps each of them to an event and a
     * title/message string pair.
     */
    final static public int VIEW_ID_NAVI = 50000;
    final static public int VIEW_ID_TRIP_INTERRUPT = 50001;
    final static public int VIEW_ID_WINDOW_BROKEN = 50002;
    final static public int VIEW_ID_COLLISION = 50003;
    final static public int VIEW_ID_INSPECTION = 50004;
    final static public int VIEW_ID_RENTAL_CAR = 50005;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initializing the SKMaps API
        SKDemoUtils.initializeLibrary(this);
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final MyActivityClaims claims = this;



        celebrus  = new CSAWrapper(this);
        celebrus.startActivity();
        celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_ASSITANCE_CENTER);

        MyScreenTools.defInitForActivity(this);
        registerAppListener();
        Point screen = MyApplication.getInstance().getScreenDimensions();
        int buttonmargin = MyScreenTools.getDefaultButtonSpace(this);

        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.setLayoutParams(new FrameLayout.LayoutParams(match,match));
        scroll.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        LinearLayout ll = MyScreenTools.createDefaultLayout(this);
        String title = getResources().getString(R.string._6_1_Title);
        MyScreenTools.createNavbar(this,ll,title);
        MyFontAssets.MyFontStyle style = MyFontAssets.MyFontStyle.GARAGE_BOLD_48;
        scroll.addView(ll);
        int color_gray = MyFontAssets.getInstance(this).getColor(this, MyFontAssets.MyColor.GRAY);
        FrameLayout map=new FrameLayout(this);
        // The map frame is sized to 30 percent of the screen height. It is added to the list only
        // when a map will be inflated, which mirrors the check in handleMapInit.
        setViewHeight (map,30.0f,screen.y);
        map.setBackgroundColor(color_gray);
        if (!MyActivityMain.isJellyBean()) {
            ll.addView(map);
        }

        MyScreenTools.addSpaceView(ll, match, buttonmargin/2);

        style = MyFontAssets.MyFontStyle.GARAGE_BOLD_48;
        // The heading uses the default locale for upper-casing, while the guidance header below
        // uses Locale.ENGLISH.
        String text = getResources().getString(R.string._6_1_your_location).toUpperCase(Locale.getDefault());
        TextView tv = MyScreenTools.createTextView(this,style,text,0);
        LayoutParams params = new LayoutParams(match,wrap);
        ll.addView(tv,params);

        MyScreenTools.addSpaceView(ll, match, buttonmargin/2);

        style = MyFontAssets.MyFontStyle.OPEN_SANS_LIGHT_75;
        // The street, town and location views start empty. They are filled by callbackForAddress
        // and reverseGeocodeDone.
        title_street = MyScreenTools.createTextView(this,style,"",0);
        LayoutParams params2 = new LayoutParams(match,wrap);
        ll.addView(title_street,params2);

        style = MyFontAssets.MyFontStyle.OPEN_SANS_REGULAR_30;
        title_town = MyScreenTools.createTextView(this,style,"",0);
        title_town.setTextColor(color_gray);
        title_town.setText("");
        LayoutParams params3 = new LayoutParams(match,wrap);
        ll.addView(title_town,params3);

        title_location = MyScreenTools.createTextView(this,style,"",0);
        title_location.setText("");
        title_location.setTextColor(color_gray);
        LayoutParams params4 = new LayoutParams(match,wrap);
        ll.addView(title_location,params4);

        MyScreenTools.addSpaceView(ll, match, buttonmargin);
        MyScreenTools.addSpaceView(ll, color_gray, 1);
        MyScreenTools.addSpaceView(ll, match, buttonmargin);

        View.OnClickListener click_call = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claims.createIntentToCallPhone(claims);
            }
        };
        // Sends the fill-claim event, then opens the claim link from the string resources in
        // whatever app handles ACTION_VIEW for it.
        View.OnClickListener click_url = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_FILL_CLAIM);
                String url = getResources().getString(R.string.Button_report_claim_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                claims.startActivity(i);
            }
        };

        String str_call_if = getResources().getString(R.string.Button_Call_If_PhoneNumber);
        String str_claim = getResources().getString(R.string.Button_report_claim_details);
        String str_avail = getResources().getString(R.string.Button_Call_IF_details);
        String str_guid = getResources().getString(R.string.Guidance_Header);
        // Upper-cased with a fixed English locale, so the result does not change with the device
        // locale.
        if (str_guid!=null) {
            str_guid = str_guid.toUpperCase(Locale.ENGLISH);
        }

        // The phone number and availability texts are shown centred under the call button, and the
        // claim details are shown under the claim button.
        MyScreenTools.createButton(this, click_call,ll, R.string.Button_Call_IF);
        MyScreenTools.addSpaceView(ll, match, buttonmargin);
        MyScreenTools.addTextViewCentered(ll, style, str_call_if, 0);
        MyScreenTools.addTextViewCentered(ll, style, str_avail, 0);
        MyScreenTools.addSpaceView(ll, match, buttonmargin);
        MyScreenTools.createButton(this, click_url,ll, R.string.Button_report_claim);

        MyScreenTools.addSpaceView(ll, match, buttonmargin);
        MyScreenTools.addTextViewCentered(ll, style, str_claim,0);
        MyScreenTools.addSpaceView(ll, match, buttonmargin*2);

        style = MyFontAssets.MyFontStyle.GARAGE_BOLD_48;
        TextView guid = MyScreenTools.createTextView(this,style,str_guid,0);
        LayoutParams params5 = new LayoutParams(match,wrap);
        ll.addView(guid,params5);
        MyScreenTools.addSpaceView(ll, match, buttonmargin);

        // The five rows appear in this order, and each id matches one branch in onClick.
        createSelectionView(ll, R.string.Claims_title_interrupted, VIEW_ID_TRIP_INTERRUPT);
        createSelectionView(ll, R.string.Claims_title_rental, VIEW_ID_RENTAL_CAR);
        createSelectionView(ll, R.string.Claims_title_window_broken, VIEW_ID_WINDOW_BROKEN);
        createSelectionView(ll, R.string.Claims_title_collision, VIEW_ID_COLLISION);
        createSelectionView(ll, R.string.Claims_title_inspection, VIEW_ID_INSPECTION);




        // The content view must be set before handleMapInit, which looks up the inflated map
        // holder through the activity.
        setContentView(scroll);
        handleMapInit (map);
    }
    /**
     * Request code passed with the CALL_PHONE permission request.
     */
    static final private int MY_PERMISSIONS_REQUEST_CALL_PHONE = 256;

    /**
     * Starts a call only when CALL_PHONE is already granted, and sends its event only in that
     * case. Otherwise it asks for the permission, and in that branch no call is started.
     */
    private void createIntentToCallPhone(Activity me) {
        int callPhonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        if (callPhonePermission == PackageManager.PERMISSION_GRANTED) {
            celebrus.sendNavigate(CELEBRUS_EVENT.CELEBRUS_SECTION_CALL_IF);
            //call permission already granted :)
            String strcall = getResources().getString(R.string.Button_Call_If_PhoneNumber).replace(" ", "");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strcall));
            me.startActivity(intent);

        } else {
            requestCallPhonePermission();
        }
    }
    private void requestCallPhonePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The holder exists only when the map layout was inflated, so it is null on the path
        // without a map.
        SKMapViewHolder mapHolder = (SKMapViewHolder)findViewById(R.id.map_surface_holder);
        if (mapHolder!=null) {
            mapHolder.onPause();
        }
        // While the info screen opens, onPause makes no transition override and leaves the opening
        // without an animation.
        if (info_lauched) {
            //no transition while the info screen is being opened
        } else {
            overridePendingTransition(R.anim.from_left_to_right, R.anim.exit_to_right);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The map view is resumed alongside the activity when the map holder is present.
        SKMapViewHolder mapHolder = (SKMapViewHolder)findViewById(R.id.map_surface_holder);
        if (mapHolder!=null) {
            mapHolder.onResume();
        }
        // The info_lauched flag is still set when this screen returns from the info screen,
        // because only callbackForAddress clears it.
        if (info_lauched) {
            //no transition when returning from the info screen
        } else {
            overridePendingTransition(R.anim.from_right_to_left, R.anim.exit_to_left);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in registerAppListener during onCreate.
        unregisterReceiver(receiver);
        celebrus.stopActivity();
    }
    //////////////////////////////////////////////////////////////////////////////////////
    ////////BEGIN SURFACE LISTENER STUBS ///////////////
    //////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActionPan() {	// intentional empty callback
    }
    @Override
    public void onActionZoom() {// intentional empty callback
    }
    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        // Once the surface exists, the map is switched to 2D and animated onto the current
        // position at the default zoom. The address lookup then runs.
        SKMapSurfaceView mapView = mapHolder.getMapSurfaceView();
        mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapView.centerOnCurrentPosition(MyActivityMain.zoom_default_map, true, 500);
        callbackForAddress();
    }
    @Override
    public void onGLInitializationError(String arg0) {// intentional empty callback
    }
    @Override
    public void onScreenshotReady(Bitmap bitmap) {// intentional empty callback
    }
    @Override
    public void onCompassSelected() {// intentional empty callback
    }
    @Override
    public void onCurrentPositionSelected() {// intentional empty callback
    }
    @Override
    public void onCustomPOISelected(SKMapCustomPOI arg0) {// intentional empty callback
    }
    @Override
    public void onAnnotationSelected(SKAnnotation arg0) {// intentional empty callback
    }
    @Override
    public void onInternetConnectionNeeded() {// intentional empty callback
    }
    @Override
    public void onInternationalisationCalled(int arg0) {// intentional empty callback
    }
    @Override
    public void onDoubleTap(SKScreenPoint arg0) {// intentional empty callback
    }
    @Override
    public void onLongPress(SKScreenPoint arg0) {// intentional empty callback
    }
    @Override
    public void onMapActionDown(SKScreenPoint arg0) {// intentional empty callback
    }
    @Override
    public void onMapActionUp(SKScreenPoint arg0) {// intentional empty callback
    }
    @Override
    public void onMapPOISelected(SKMapPOI arg0) {// intentional empty callback
    }
    @Override
    public void onMapRegionChangeEnded(SKCoordinateRegion arg0) {// intentional empty callback
    }
    @Override
    public void onMapRegionChangeStarted(SKCoordinateRegion arg0) {// intentional empty callback
    }
    @Override
    public void onMapRegionChanged(SKCoordinateRegion arg0) {// intentional empty callback
    }
    @Override
    public void onObjectSelected(int arg0) {// intentional empty callback
    }
    @Override
    public void onPOIClusterSelected(SKPOICluster arg0) {// intentional empty callback
    }
    @Override
    public void onRotateMap() {// intentional empty callback
    }
    @Override
    public void onSingleTap(SKScreenPoint pointed) {// intentional empty callback
    }
    //////////////////////////////////////////////////////////////////////////////////////
    ////////END SURFACE LISTENER STUBS ///////////////
    //////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBoundingBoxImageRendered(int arg0) {// intentional empty callback
    }
    /**
     * Shows the raw position at once and starts an asynchronous reverse geocode. The street and
     * town are filled in later by reverseGeocodeDone when EVENT_REVERSE_GEOCODE_DONE arrives. If no position or
     * coordinate is known yet, it returns and the location texts stay empty.
     */
    private void callbackForAddress() {
        // When returning from the info screen, the lookup is skipped and only the flag is reset.
        // Otherwise the position text is refreshed and a new geocode request is started.
        if (info_lauched==false) {
            SKPosition position = MyApplication.getInstance().getCurrentPosition();
            if (position == null) {
                return;
            }
            SKCoordinate sc = position.getCoordinate();
            if (sc == null) {
                return;
            }

            String str = MyFormatter.positionToString(position);
            // The formatted coordinates appear at once, before the street and town that the
            // geocode result supplies.
            title_location.setText(str);
            MyReverseGeocoder rgc = new MyReverseGeocoder(MyReverseGeocoder.MyReverseGeocoder_TYPE.LOCATION);
            rgc.launchRequest(sc.getLatitude(), sc.getLongitude());
        }
        // This line is reached only when the lookup ran fully or was skipped. An early return for
        // a missing position or coordinate leaves the flag unchanged.
        info_lauched=false;
    }
    /**
     * Opens the info screen with the title and message resource ids in its extras. The flag is set
     * before startActivity so that the onPause that follows already sees it.
     */
    public void launchInfo(int title,int text) {
        Intent intent = new Intent(this, MyActivityInfo.class);
        // Suppresses the start animation, matching the transition overrides that onPause and
        // onResume skip while info_lauched is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle b = new Bundle();
        b.putInt(MyActivityInfo.KEY_TITLE, title);
        b.putInt(MyActivityInfo.KEY_MESSAGE, text);
        intent.putExtras(b);
        info_lauched = true;
        startActivity(intent);

    }
    /**
     * Maps a guidance row id to a tracking event and a title/message pair. Any other id leaves the
     * event null, so the tap does nothing. For example, VIEW_ID_COLLISION (50003) sends the
     * collision event and opens the info screen with the collision title and text.
     */
    @Override
    public void onClick(View v) {
        int title=0;
        int msg=0;
        int viewid = v.getId();
        CELEBRUS_EVENT event=null;
        if (viewid==VIEW_ID_TRIP_INTERRUPT) {
            event = CELEBRUS_EVENT.CELEBRUS_SECTION_FILL_CLAIM_TRIP_INTERRUPTED;
            title = R.string.Claims_title_interrupted;
            msg = R.string.Claims_interrupted;
        } else if (viewid==VIEW_ID_WINDOW_BROKEN) {
            event = CELEBRUS_EVENT.CELEBRUS_SECTION_FILL_CLAIM_WINDSHIELD;
            title = R.string.Claims_title_window_broken;
            msg = R.string.Claims_window_broken;
        } else if (viewid==VIEW_ID_COLLISION) {
            event = CELEBRUS_EVENT.CELEBRUS_SECTION_FILL_CLAIM_COLLISION;
            title = R.string.Claims_title_collision;
            msg = R.string.Claims_collision;
        } else if (viewid==VIEW_ID_INSPECTION){
            event = CELEBRUS_EVENT.CELEBRUS_SECTION_FILL_CLAIM_INSPECTION;
            title = R.string.Claims_title_inspection;
            msg = R.string.Claims_inspection;
        } else if (viewid==VIEW_ID_RENTAL_CAR) {
            event = CELEBRUS_EVENT.CELEBRUS_SECTION_FILL_CLAIM_CAR_RENTAL;
            title = R.string.Claims_title_rental;
            msg = R.string.Claims_rental;
        }
        if (event!=null) {
            celebrus.sendNavigate(event);
            launchInfo(title,msg);
        }
    }
}
