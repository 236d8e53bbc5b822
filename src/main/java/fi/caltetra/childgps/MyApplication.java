/*
 * Holds app-wide state for the process and the settings that survive restarts, and gives every
 * screen one shared instance through getInstance once onCreate has run. Preferences such as
 * language, country, terms, tutorial flags, route mode, search history, user profile and the POI
 * database live in one SharedPreferences file, some as JSON written by Gson. Position, geocoded
 * address and navigation progress are kept only in memory. The class also sets up the Skobbler
 * voice advisor from the stored language, sends events as permission-restricted broadcasts, and
 * offers helpers for distance, screen size, dp conversion and location or Wi-Fi checks.
 */
package fi.caltetra.childgps;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.navigation.SKAdvisorSettings;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;

import fi.caltetra.activity.MyActivityMain;
import fi.caltetra.activity.OSInfo;
import fi.caltetra.activity.profile.MyUserProfile;
import fi.caltetra.arcgis.ArcGisParcelableResult;
import fi.caltetra.network.ServerEndpointInterface;
import fi.caltetra.poi.MyCoordinate;
import fi.caltetra.poi.MyPoiDownloader;
import fi.caltetra.poi.MyPoiManager;
import fi.caltetra.route.MyNavigationRouteLengthTracker;
import fi.caltetra.tools.ContextWrapper;
import fi.caltetra.tools.MyFormatter;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

// This is the core Application class, which is started when any of our other areas are started
public class MyApplication extends Application {

    public static final boolean APP_VERSION_1_0_1 = true;

    /**
     * Name of the single SharedPreferences file that every permanent* helper, the route-mode
     * methods, addToSearchHistory and resetAllData read or write, so all persisted keys below
     * share one store.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    // Signature permission of the app's own events, so other apps can neither send nor receive them.
    public static final String EVENT_PERMISSION = "fi.caltetra.permission.EVENT";

    /**
     * Major.minor prefix compared with the trimmed result of getAppVersion in isAppUpdating; a
     * full versionName such as "1.1.4" is cut to "1.1" before the comparison.
     */
    private static final String VERSION_1_1_X = "1.1";
    public static final int MY_SEARCH_HISTORY_SIZE = 3;

    private static final String AUTH_KEY = "YOUR_AUTH_KEY";
    /**
     * Route modes are stored as these ints rather than as enum names; any other stored int is read
     * back as fastest by permanentGetCurrentRoutePref.
     */
    private static final int ROUTE_MODE_FASTEST = 0;
    private static final int ROUTE_MODE_SHORTEST = 1;
    public static final String MY_STORAGE_KEY_NAVI_SIMU = "MY_STORAGE_KEY_NAVI_SIMU";

    public static final String MY_STORAGE_KEY_MAP3D = "MY_STORAGE_KEY_MAP3D";
    public static final String MY_STORAGE_KEY_MUTE = "MY_STORAGE_KEY_MUTE";
    public static final String MY_STORAGE_KEY_NIGHT_MODE= "MY_STORAGE_KEY_NIGHT_MODE";
    public static final String MY_STORAGE_KEY_PREF_ROUTE_MODE = "MY_STORAGE_KEY_PREF_ROUTE_MODE";
    /**
     * Key of the JSON-encoded search history list, read by getSearchHistory and rewritten in full
     * by addToSearchHistory.
     */
    public static final String MY_STORAGE_KEY_SEARCH_HISTORY_2 = "MY_STORAGE_KEY_SEARCH_HISTORY_2";

    public static final String MY_STORAGE_KEY_APP_ALIVE = "MY_STORAGE_KEY_APP_ALIVE";
    public static final String MY_STORAGE_KEY_APP_DEAD_LINK = "MY_STORAGE_KEY_APP_DEAD_LINK";
    public static final String MY_STORAGE_KEY_LANGUAGE = "MY_STORAGE_KEY_LANGUAGE";
    public static final String MY_STORAGE_KEY_COUNTRY = "MY_STORAGE_KEY_COUNTRY";
    public static final String MY_STORAGE_KEY_TUTORIAL_SHOWN = "MY_STORAGE_KEY_TUTORIAL_SHOWN";
    public static final String MY_STORAGE_KEY_UPDATE_1_1_TUTORIAL_SHOWN = "MY_STORAGE_KEY_UPDATE_1_1_TUTORIAL_SHOWN";
    public static final String MY_STORAGE_KEY_UPDATE_1_1_WELCOME_SHOWN = "MY_STORAGE_KEY_UPDATE_1_1_WELCOME_SHOWN";
    public static final String MY_TERMS_ACCEPTED = "MY_TERMS_ACCEPTED";
    public static final String MY_USER_PROFILE = "MY_USER_PROFILE";

    public static final float POI_RADIUS = 200.0f;

    /**
     * Kept only in memory, so it starts as false again in every new process, unlike the
     * SharedPreferences flags.
     */
    private boolean warned_about_location;

    public static enum Transition { NONE, ENTER, EXIT };

    /**
     * Assigned in onCreate; getInstance returns null to any caller that runs before the platform
     * has created the Application.
     */
    private static MyApplication singleton = null;

    private static int orig_id = 1;
    private static int id = orig_id;

    boolean annotationsadded = false;

    private String mapResourcesDirPath = null;

    // The latest know position. The value is null if no location is known,
    // e.g., before the location broadcast is received
    private SKPosition currentPosition = null;

    // Status of an ongoing navigation, if any
    public static class MyNavigationParams {
        /**
         * Address entered for the start point; getFromAddress returns it only while neither
         * geocoded part below has been set.
         */
        private String fromAddress = null;
        private String toAddress = null;
        private String toCity = null;

        public String getGcFromCity() {
            return gcFromCity;
        }

        public void setGcFromCity(String gcFromCity) {
            this.gcFromCity = gcFromCity;
        }

        public String getGcFromAddress() {
            return gcFromAddress;
        }

        public void setGcFromAddress(String gcFromAddress) {
            this.gcFromAddress = gcFromAddress;
        }

        /**
         * Set through setNavigationStartTime; getTimeString measures elapsed time from it, so it
         * stays 0 until a navigation has been started.
         */
        private long navigationStartTime;
        /**
         * Written by setArrived the first time it runs while arrived is false; getTimeString reads
         * it only once arrived is true.
         */
        private long navigationEndTime = 0;
        private boolean arrived = false;

        private String gcFromCity = null;

        private String gcFromAddress = null;

        /**
         * Elapsed time is now minus the start while travelling, and the frozen end minus the start
         * after arrival. For example, a start at 1,000,000 ms and an end at 1,125,000 ms give
         * 125000 ms, which is divided down to 125 whole seconds before formatting.
         */
        public String getTimeString() {
            long now = System.currentTimeMillis();
            long diff = now - navigationStartTime;

            if (arrived) {
                diff = navigationEndTime - navigationStartTime;
            }
            return MyFormatter.formatTime((int) (diff / 1000l));
        }

        /**
         * Created anew by setNavigationStartTime, so each started navigation measures its length
         * from zero; it stays null until then.
         */
        private MyNavigationRouteLengthTracker route = null;

        public String getToAddress() {
            return toAddress;
        }

        public String getToCity() {
            return toCity;
        }


        public void setToAddress(String toAddress) {
            this.toAddress = toAddress;
        }

        public void setToCity(String city) {
            this.toCity = city;
        }

        /**
         * Starting a navigation also replaces the length tracker, which drops any distance
         * measured on an earlier route.
         */
        public void setNavigationStartTime(long navigationStartTime) {
            this.navigationStartTime = navigationStartTime;
            this.route = new MyNavigationRouteLengthTracker();
        }

        /**
         * Positions reach the tracker only after setNavigationStartTime has created it and before
         * setArrived(true). Before the start they are silently ignored; after arrival they are
         * logged and dropped, so the measured distance stops at the arrival point.
         */
        public void updateLocation(SKPosition location) {
            if (route != null) {
                if (arrived) {
                    // Already checked in
                    Log.i(getClass().getName(), "We have arrived. Don't log positions anymore");
                } else {
                    route.onLocationChanged(location);
                }
            }
        }

        /**
         * Geocoded parts win over the typed address as soon as either is non-null. With address
         * "Main St 1" and city "Town" the result is "Main St 1 Town"; with only the city it is "
         * Town", with a leading space; with neither it is the typed fromAddress, which may be
         * null.
         */
        public String getFromAddress() {
            String ret = fromAddress;
            if ((gcFromCity != null) || (gcFromAddress != null)) {
                ret = "";
                if (gcFromAddress != null) {
                    ret = gcFromAddress;
                }
                if (gcFromCity != null) {
                    ret += " " + gcFromCity;
                }
            }
            return ret;
        }

        public void setFromAddress(String fromAddress) {
            this.fromAddress = fromAddress;
        }

        public boolean isArrived() {
            return arrived;
        }

        /**
         * Only the call that finds arrived still false does anything, so the end time cannot move
         * once arrival is recorded. A call with false while not yet arrived still stamps
         * navigationEndTime, but a later call with true overwrites it.
         */
        public void setArrived(boolean arrived) {
            if (!this.arrived) {
                this.arrived = arrived;
                navigationEndTime = System.currentTimeMillis();
            }
        }

        /**
         * Returns 0 before any navigation has started. Otherwise the tracker's float length is
         * truncated, not rounded, so 152.9 becomes 152.
         */
        public int getTravelDistance() {
            if (route == null) {
                return 0;
            } else {
                float len = route.getmCurrentRouteLength();

                return (int) len;
            }
        }
    }

    /**
     * Created lazily by getNavigationParams and replaced or cleared through setNavigationParams;
     * it is shared by every caller of this Application.
     */
    private MyNavigationParams status = null;

    /** Latest geocoded city and address */
    private String currentCity = null;
    private String currentAddress = null;

    /**
     * Stores the latest reverse-geocoded city and address together; either may be null and is
     * returned unchanged by the two getters below.
     */
    public void setGeocodedLocation(String city, String address) {
        this.currentCity = city;
        this.currentAddress = address;
    }

    public String getCurrentCity() {
        return currentCity;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    /**
     * Goes through getNavigationParams so the geocoded start parts always land on an existing
     * params object, which is created on demand.
     */
    public void setGeocodedFromAddress(String city, String fmtadr) {
        MyNavigationParams nv = getNavigationParams();
        nv.setGcFromAddress(fmtadr);
        nv.setGcFromCity(city);
    }

    /**
     * Lazily creates the params object, so callers never get null unless setNavigationParams(null)
     * was called, and even then the next call here creates a fresh one.
     */
    public MyNavigationParams getNavigationParams() {
        if (status == null) {
            status = new MyNavigationParams();
        }
        return status;
    }

    public void setNavigationParams(MyNavigationParams params) {
        status = params;
    }

    /**
     * Maps a 0–255 channel value to 0.0–1.0, for example 255 to 1.0 and 128 to about 0.502. Inputs
     * outside 0–255 are not clamped.
     */
    static float getColorFloat(int x) {
        float ret = ((float)x)/255.0f;
        return ret;
    }

    /**
     * Size of the default display in pixels, read through the application context's WindowManager.
     */
    public final Point getScreenDimensions() {
        WindowManager wm = (WindowManager) this.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    /**
     * An update is detected when the installed major.minor version is "1.1" and the original
     * tutorial flag is already set, meaning the tutorial was seen before this install.
     */
    public boolean isAppUpdating(Context main) {

        // App is updating to 1.1 if the tutorial was already shown and
        // the current app version is 1.1
        boolean tutorialShown = permanentWasTutorialShown();

        return getAppVersion(main).equals(VERSION_1_1_X) && tutorialShown;
    }

    // Result is like "1.0"
    private static String getAppVersion(Context context){
        PackageManager pm = context.getPackageManager();
        String ret = null;
        try
        {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ret = pi.versionName;

            String[] splittedVersion = ret.split(Pattern.quote("."));
            ret = splittedVersion[0] + "." + splittedVersion[1];

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Builds a fixed list of coordinates in a new ArrayList on each call. Entries run in ascending
     * order of the second constructor argument, and some identical pairs appear several times in a
     * row, so the list is not deduplicated.
     */
    List<SKCoordinate> getLangChangePois() {
        List<SKCoordinate> list = new ArrayList<SKCoordinate>();
        list.add(new SKCoordinate(24.96581, 60.15131));
        list.add(new SKCoordinate(24.96581, 60.15131));
        list.add(new SKCoordinate(24.95153, 60.15655));
        list.add(new SKCoordinate(24.93595, 60.15674));
        list.add(new SKCoordinate(24.93595, 60.15674));
        list.add(new SKCoordinate(24.94334, 60.15676));
        list.add(new SKCoordinate(24.94954, 60.1575));
        list.add(new SKCoordinate(24.95303, 60.15763));
        list.add(new SKCoordinate(24.93358, 60.1577));
        list.add(new SKCoordinate(24.9428, 60.15812));
        list.add(new SKCoordinate(24.948303, 60.158373));
        list.add(new SKCoordinate(24.91933, 60.15844));
        list.add(new SKCoordinate(24.9388, 60.15886));
        list.add(new SKCoordinate(24.93425, 60.15942));
        list.add(new SKCoordinate(24.90878, 60.15959));
        list.add(new SKCoordinate(24.91954, 60.16092));
        list.add(new SKCoordinate(24.94017, 60.16103));
        list.add(new SKCoordinate(24.93776, 60.16111));
        list.add(new SKCoordinate(24.93776, 60.16111));
        list.add(new SKCoordinate(24.93589, 60.16125));
        list.add(new SKCoordinate(24.91112, 60.16237));
        list.add(new SKCoordinate(24.93942, 60.16259));
        list.add(new SKCoordinate(24.91912, 60.16276));
        list.add(new SKCoordinate(24.92291, 60.16284));
        list.add(new SKCoordinate(24.95159, 60.16297));
        list.add(new SKCoordinate(24.94071, 60.16332));
        list.add(new SKCoordinate(24.94071, 60.16332));
        list.add(new SKCoordinate(24.92467, 60.16345));
        list.add(new SKCoordinate(24.91636, 60.16367));
        list.add(new SKCoordinate(24.91636, 60.16367));
        list.add(new SKCoordinate(24.91636, 60.16367));
        list.add(new SKCoordinate(24.91636, 60.16367));
        list.add(new SKCoordinate(24.91636, 60.16367));
        list.add(new SKCoordinate(24.91636, 60.16367));
        list.add(new SKCoordinate(24.938575, 60.164879));
        list.add(new SKCoordinate(24.96894, 60.1654));
        list.add(new SKCoordinate(24.96894, 60.1654));
        list.add(new SKCoordinate(24.94918, 60.16553));
        list.add(new SKCoordinate(24.91859, 60.16674));
        list.add(new SKCoordinate(24.92725, 60.16695));
        list.add(new SKCoordinate(24.92725, 60.16695));
        list.add(new SKCoordinate(24.96557, 60.16707));
        list.add(new SKCoordinate(24.92573, 60.16712));
        list.add(new SKCoordinate(24.9319, 60.1674));
        list.add(new SKCoordinate(24.97069, 60.16741));
        list.add(new SKCoordinate(24.92355, 60.16744));
        list.add(new SKCoordinate(24.97059, 60.16749));
        list.add(new SKCoordinate(24.94294, 60.16767));
        list.add(new SKCoordinate(24.92781, 60.16786));
        list.add(new SKCoordinate(24.92781, 60.16786));
        list.add(new SKCoordinate(24.95816, 60.16922));
        list.add(new SKCoordinate(24.95816, 60.16922));
        list.add(new SKCoordinate(24.94536, 60.17016));
        list.add(new SKCoordinate(24.95667, 60.17095));
        list.add(new SKCoordinate(24.91609, 60.17121));
        list.add(new SKCoordinate(24.92016, 60.17156));
        list.add(new SKCoordinate(24.93142, 60.17157));
        list.add(new SKCoordinate(24.93142, 60.17157));
        list.add(new SKCoordinate(24.93142, 60.17157));
        list.add(new SKCoordinate(24.95556, 60.17163));
        list.add(new SKCoordinate(24.94841, 60.17308));
        list.add(new SKCoordinate(24.92922, 60.1733));
        list.add(new SKCoordinate(24.91896, 60.17381));
        list.add(new SKCoordinate(24.9563, 60.17418));
        list.add(new SKCoordinate(24.95301, 60.17469));
        list.add(new SKCoordinate(24.95495, 60.17473));
        list.add(new SKCoordinate(24.9252, 60.17635));
        list.add(new SKCoordinate(24.92719, 60.17837));
        list.add(new SKCoordinate(24.92254, 60.17889));
        list.add(new SKCoordinate(24.92175, 60.17913));
        list.add(new SKCoordinate(24.92175, 60.17913));
        list.add(new SKCoordinate(24.92175, 60.17913));
        list.add(new SKCoordinate(24.96053, 60.18026));
        list.add(new SKCoordinate(24.91622, 60.18051));
        list.add(new SKCoordinate(24.925135, 60.18083));
        list.add(new SKCoordinate(24.95563, 60.18084));
        list.add(new SKCoordinate(24.94971, 60.18104));
        list.add(new SKCoordinate(24.91887, 60.18125));
        list.add(new SKCoordinate(24.9526, 60.18128));
        list.add(new SKCoordinate(24.9526, 60.18128));
        list.add(new SKCoordinate(24.9526, 60.18128));
        list.add(new SKCoordinate(24.9526, 60.18128));
        list.add(new SKCoordinate(24.9526, 60.18128));
        list.add(new SKCoordinate(24.94959, 60.18151));
        list.add(new SKCoordinate(24.94637, 60.18239));
        list.add(new SKCoordinate(24.94637, 60.18239));
        list.add(new SKCoordinate(24.95467, 60.18276));
        list.add(new SKCoordinate(24.91154, 60.18312));
        list.add(new SKCoordinate(24.94089, 60.18329));
        list.add(new SKCoordinate(24.91554, 60.18343));
        list.add(new SKCoordinate(24.92129, 60.18508));
        list.add(new SKCoordinate(24.95914, 60.18599));
        list.add(new SKCoordinate(24.9816, 60.18616));
        list.add(new SKCoordinate(24.9164, 60.18696));
        list.add(new SKCoordinate(24.9164, 60.18696));
        list.add(new SKCoordinate(24.9164, 60.18696));
        list.add(new SKCoordinate(24.9164, 60.18696));
        list.add(new SKCoordinate(24.9164, 60.18696));
        list.add(new SKCoordinate(24.9164, 60.18696));
        list.add(new SKCoordinate(24.9164, 60.18696));
        list.add(new SKCoordinate(24.95784, 60.18741));
        list.add(new SKCoordinate(24.95152, 60.18742));
        list.add(new SKCoordinate(24.95228, 60.18837));
        list.add(new SKCoordinate(24.95228, 60.18837));
        list.add(new SKCoordinate(24.94542, 60.18852));
        list.add(new SKCoordinate(24.94644, 60.18913));
        list.add(new SKCoordinate(24.9565, 60.18991));
        list.add(new SKCoordinate(24.97307, 60.19124));
        list.add(new SKCoordinate(24.97307, 60.19124));
        list.add(new SKCoordinate(24.93982, 60.19218));
        list.add(new SKCoordinate(24.90486, 60.19268));
        list.add(new SKCoordinate(24.89417, 60.19359));
        list.add(new SKCoordinate(24.90026, 60.19395));
        list.add(new SKCoordinate(24.90026, 60.19395));
        list.add(new SKCoordinate(24.90026, 60.19395));
        list.add(new SKCoordinate(24.89721, 60.19441));
        list.add(new SKCoordinate(24.9041, 60.19443));
        list.add(new SKCoordinate(24.89376, 60.1946));
        list.add(new SKCoordinate(24.93582, 60.19478));
        list.add(new SKCoordinate(24.900276, 60.1948));
        list.add(new SKCoordinate(24.92767, 60.19537));
        list.add(new SKCoordinate(24.92439, 60.19563));
        list.add(new SKCoordinate(24.90617, 60.19579));
        list.add(new SKCoordinate(24.89433, 60.19591));
        list.add(new SKCoordinate(24.96266, 60.196));
        list.add(new SKCoordinate(24.9644, 60.19612));
        list.add(new SKCoordinate(24.96237, 60.19691));
        list.add(new SKCoordinate(24.96237, 60.19691));
        list.add(new SKCoordinate(24.92326, 60.19692));
        list.add(new SKCoordinate(24.92168, 60.19734));
        list.add(new SKCoordinate(24.90803, 60.19771));
        list.add(new SKCoordinate(24.93853, 60.19826));
        list.add(new SKCoordinate(24.96633, 60.19838));
        list.add(new SKCoordinate(24.9442, 60.1984));
        list.add(new SKCoordinate(24.92335, 60.19866));
        list.add(new SKCoordinate(24.89519, 60.19968));
        list.add(new SKCoordinate(24.92126, 60.20025));
        list.add(new SKCoordinate(24.90244, 60.20137));
        list.add(new SKCoordinate(24.9223, 60.20137));
        list.add(new SKCoordinate(24.93883, 60.20169));
        list.add(new SKCoordinate(24.96942, 60.20215));
        list.add(new SKCoordinate(24.89514, 60.20235));
        list.add(new SKCoordinate(24.89514, 60.20235));
        list.add(new SKCoordinate(24.95069, 60.20237));
        list.add(new SKCoordinate(24.94987, 60.20245));
        list.add(new SKCoordinate(24.904, 60.2026));
        list.add(new SKCoordinate(24.95008, 60.20286));
        list.add(new SKCoordinate(24.89499, 60.20317));
        list.add(new SKCoordinate(24.97467, 60.20393));
        list.add(new SKCoordinate(24.973895, 60.20429));
        list.add(new SKCoordinate(24.89146, 60.20473));
        list.add(new SKCoordinate(24.94738, 60.20703));
        list.add(new SKCoordinate(24.97845, 60.20773));
        list.add(new SKCoordinate(24.96963, 60.20877));
        list.add(new SKCoordinate(24.96453, 60.20935));
        list.add(new SKCoordinate(24.94759, 60.21189));
        list.add(new SKCoordinate(24.94759, 60.21189));
        list.add(new SKCoordinate(24.94759, 60.21189));
        list.add(new SKCoordinate(24.9811, 60.21196));
        list.add(new SKCoordinate(24.9769, 60.21327));
        list.add(new SKCoordinate(24.9769, 60.21327));
        list.add(new SKCoordinate(24.9769, 60.21327));
        list.add(new SKCoordinate(24.9769, 60.21327));
        list.add(new SKCoordinate(24.9769, 60.21327));
        list.add(new SKCoordinate(24.94118, 60.21372));
        list.add(new SKCoordinate(24.94525, 60.21408));
        list.add(new SKCoordinate(24.89245, 60.21448));
        list.add(new SKCoordinate(24.96587, 60.2146));
        list.add(new SKCoordinate(24.89687, 60.21575));
        list.add(new SKCoordinate(24.89687, 60.21575));
        list.add(new SKCoordinate(24.89687, 60.21575));
        list.add(new SKCoordinate(24.89687, 60.21575));
        list.add(new SKCoordinate(24.98501, 60.21669));
        list.add(new SKCoordinate(24.90546, 60.21732));
        list.add(new SKCoordinate(24.95569, 60.21754));
        list.add(new SKCoordinate(24.9698, 60.21877));
        list.add(new SKCoordinate(24.96977, 60.2192));
        list.add(new SKCoordinate(24.96257, 60.21925));
        list.add(new SKCoordinate(24.96257, 60.21925));
        return list;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishes the instance first so that code reached from the rest of onCreate, and
        // anything later, can use getInstance.
        singleton = this;

        String strid = this.toString();

        Log.i("MYAPPLICATION", strid);

        // Re-reads the device locale at creation; updateAppLang falls back to these values when no
        // language and country pair has been stored.
        def_lang = Locale.getDefault().getLanguage();
        def_country = Locale.getDefault().getCountry();

        // Runs on every process start, with whatever country is currently stored.
        MyPoiDownloader.triggerCoordinateDownloadIfNeeded();
    }

    /**
     * Field initializers also capture the locale when the object is constructed, and onCreate then
     * overwrites both values.
     */
    String def_lang = Locale.getDefault().getLanguage();
    String def_country = Locale.getDefault().getCountry();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {

        super.onLowMemory();
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
    }

    public static MyApplication getInstance() {
        return singleton;
    }

    public SKPosition getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(SKPosition currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setMapResourcesDirPath(String mapResourcesDirPath) {
        this.mapResourcesDirPath = mapResourcesDirPath;
    }

    /**
     * Fails fast with a RuntimeException instead of returning null, so path builders never produce
     * a string that starts with "null".
     */
    private static String chooseStoragePath(Context context) {
        File file = context.getFilesDir();
        if (file == null) {
            throw new RuntimeException("context.getFilesDir(); returned null.");
        }
        final String ret = file.getPath();
        if (ret == null) {
            throw new RuntimeException("context.getFilesDir().getPath(); returned null.");
        }
        return ret;
    }

    private String createMapResourcePath() {
        final String applicationPath = chooseStoragePath(this);
        // Resulting path is the app's private files directory plus "/SKMaps/", ending with a
        // slash.
        final String ret = applicationPath + "/SKMaps/";
        return ret;
    }

    /**
     * Computed on first use unless setMapResourcesDirPath supplied a value earlier; later calls
     * return the cached string.
     */
    public String getMapResourcesDirPath() {
        if (mapResourcesDirPath == null) {
            mapResourcesDirPath = createMapResourcePath();
        }
        return mapResourcesDirPath;
    }

    /**
     * Broadcasts an event code on MAP_EVENT_INTENT, sent with EVENT_PERMISSION so only holders of
     * that permission receive it. The Parcelable extra is attached only when non-null, so
     * receivers must cope with KEY_MESSAGE being absent.
     */
    public void postEvent(int event, Parcelable p)
    {
        Intent intent = new Intent(MyActivityMain.MAP_EVENT_INTENT);
        intent.putExtra(MyActivityMain.KEY_EVENT, event);

        if (p != null) {
            intent.putExtra(MyActivityMain.KEY_MESSAGE, p);
        }
        sendBroadcast(intent, EVENT_PERMISSION);
    }

    /**
     * Hands an address to whatever receiver listens for MAP_UPDATE_INTENT, using the same
     * permission restriction as postEvent.
     */
    public void navigateToAddress(Address addr) {
        Intent intent = new Intent(MyActivityMain.MAP_UPDATE_INTENT);
        intent.putExtra("address", addr);
        sendBroadcast(intent, EVENT_PERMISSION);
    }

    /**
     * Persists the enum constant's name, such as "fi", which getLanguage matches back against the
     * constant names.
     */
    public void setLanguage(MyLanguage lang) {
        String name = lang.name();
        permanentSetString(MY_STORAGE_KEY_LANGUAGE, name);
    }

    /**
     * Defaults to English when nothing is stored. A stored string that matches no constant is
     * logged and also gives English, so this method never returns null.
     */
    public MyLanguage getLanguage() {
        String storedName = permanentGetString(MY_STORAGE_KEY_LANGUAGE, MyLanguage.en.name());
        for (MyLanguage lang : MyLanguage.values()) {
            if (lang.name().equals(storedName)) {
                return lang;
            }
        }

        Log.w(getClass().getName(), "Couldn't map language string " + storedName + " to a language, English is used");
        return MyLanguage.en;
    }

    /**
     * The download check runs after the country has been written to preferences.
     */
    public void setCountry(MyCountry country) {
        String name = country.name();
        permanentSetString(MY_STORAGE_KEY_COUNTRY, name);
        MyPoiDownloader.triggerCoordinateDownloadIfNeeded();
    }

    /**
     * True only when both a country and a language have been stored; getCountry and getLanguage
     * supply defaults, so they cannot tell the two cases apart.
     */
    public boolean isLocaleSelected() {
        String country = permanentGetString(MY_STORAGE_KEY_COUNTRY, null);
        String lang = permanentGetString(MY_STORAGE_KEY_LANGUAGE, null);

        return ((country != null) && (lang != null));
    }

    public void setTermsAccepted(boolean flag) {
        permanentSetBoolean(MY_TERMS_ACCEPTED, flag);
    }

    public boolean isTermsAccepted() {
        boolean ret = permanentGetBoolean(MY_TERMS_ACCEPTED, false);
        return ret;
    }

    /**
     * Defaults to true, so a fresh install counts as alive until setAppAlive(false) is stored.
     */
    public boolean isAppAlive() {
        return permanentGetBoolean(MY_STORAGE_KEY_APP_ALIVE, true);
    }

    public void setAppAlive(boolean alive) {
        permanentSetBoolean(MY_STORAGE_KEY_APP_ALIVE, alive);
    }

    public String getAppDeadLink() {
        return permanentGetString(MY_STORAGE_KEY_APP_DEAD_LINK, null);
    }

    public void setAppDeadLink(String link) {
        permanentSetString(MY_STORAGE_KEY_APP_DEAD_LINK, link);
    }

    /**
     * Stored as Gson JSON. A null profile writes a null string, which SharedPreferences treats as
     * removing the key, so getUserProfile then returns null.
     */
    public void setUserProfile(MyUserProfile profile) {
        Gson gson = new Gson();

        String json = null;

        if (profile != null) {
            json = gson.toJson(profile);
        }
        permanentSetString(MY_USER_PROFILE, json);
    }

    /**
     * Returns null when no profile is stored; otherwise rebuilds the profile from the JSON written
     * by setUserProfile.
     */
    public MyUserProfile getUserProfile() {
        Gson gson = new Gson();
        String json = permanentGetString(MY_USER_PROFILE, null);
        if (json != null) {
            return gson.fromJson(json, MyUserProfile.class);
        }
        return null;
    }


    public static enum MyCountry { US, FI, NO, SV };

    /**
     * Matches the stored name without regard to case and defaults to "US". Any unrecognised value,
     * such as "de", also becomes US.
     */
    public MyCountry getCountry() {
        String country = permanentGetString(MY_STORAGE_KEY_COUNTRY, "US");

        return (country.equalsIgnoreCase(MyCountry.FI.name())) ? MyCountry.FI :
                (country.equalsIgnoreCase(MyCountry.SV.name())) ? MyCountry.SV :
                (country.equalsIgnoreCase(MyCountry.NO.name())) ? MyCountry.NO :
                MyCountry.US;
    }

    public static enum MyLanguage { en, fi, nb, nn, sv };




    /**
     * Converts the app language to the voice language code given to the advisor. Both Norwegian
     * variants nb and nn map to "no", and an unmatched language falls back to "en" with a warning.
     */
    private String getSkobblerLanguage() {
        MyLanguage lang = getLanguage();
        String ret;
        if (lang == MyLanguage.en) {
            ret = "en";
        } else if (lang == MyLanguage.fi) {
            ret = "fi";
        } else if (lang == MyLanguage.nb) {
            ret = "no";
        } else if (lang == MyLanguage.nn) {
            ret = "no";
        } else if (lang == MyLanguage.sv) {
            ret = "sv";
        } else {
            ret = "en";
            String message = String.format("Can't map language %s, using en for Skobbler", lang);
            Log.w(getClass().getName(), message);
        }
        return ret;
    }

    /**
     * Points the route manager's advisor at audio-file voices below the map resources directory,
     * in the language from getSkobblerLanguage. It should run after a language change so the new
     * voice takes effect.
     */
    public void initSkobblerLanguage() {
        SKAdvisorSettings.SKAdvisorType type = SKAdvisorSettings.SKAdvisorType.AUDIO_FILES;
        String lang = getSkobblerLanguage();

        SKAdvisorSettings advisorSettings = new SKAdvisorSettings();
        String configpath = getMapResourcesDirPath() + "/Advisor";
        String respath = getMapResourcesDirPath() + "/Advisor/Languages";

        Log.i(getClass().getName(), "Skobbler configpath    = " + configpath);
        Log.i(getClass().getName(), "Skobbler resource path = " + respath);

        advisorSettings.setAdvisorConfigPath(configpath);
        advisorSettings.setResourcePath(respath);
        advisorSettings.setAdvisorVoice(lang);
        advisorSettings.setAdvisorType(type);
        SKRouteManager.getInstance().setAdvisorSettings(advisorSettings);
    }

    /**
     * apply() writes asynchronously and returns at once; a value set here is visible to later
     * reads in the same process right away.
     */
    private void permanentSetString(String key, String value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(key, value);
        edit.apply();
    }

    private String permanentGetString(String key, String def) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        String ret = settings.getString(key, def);
        return ret;
    }

    private boolean permanentGetBoolean(String key, boolean def) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        boolean ret = settings.getBoolean(key, def);
        return ret;
    }

    private void permanentSetBoolean(String key,  boolean value) {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }


    /**
     * Returns REAL on every call.
     */
    public SKNavigationSettings.SKNavigationType permanentGetNavigationType() {
        SKNavigationSettings.SKNavigationType ret = SKNavigationSettings.SKNavigationType.REAL;
        return ret;
    }

    /**
     * Only SIMULATION is stored as true; any other type, including null, is stored as false.
     */
    public void permanentSetNavigationType(SKNavigationSettings.SKNavigationType navigationType) {
        boolean value = (navigationType == SKNavigationSettings.SKNavigationType.SIMULATION);
        permanentSetBoolean(MY_STORAGE_KEY_NAVI_SIMU, value);
    }

    /**
     * Reads the stored int; only ROUTE_MODE_SHORTEST gives CAR_SHORTEST, and anything else,
     * including an unset key, gives CAR_FASTEST.
     */
    public SKRouteSettings.SKRouteMode permanentGetCurrentRoutePref() {
        SKRouteSettings.SKRouteMode ret = SKRouteSettings.SKRouteMode.CAR_FASTEST;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        int modeInt = settings.getInt(MY_STORAGE_KEY_PREF_ROUTE_MODE, ROUTE_MODE_FASTEST);

        if (modeInt == ROUTE_MODE_SHORTEST) {
            ret = SKRouteSettings.SKRouteMode.CAR_SHORTEST;
        }
        return ret;
    }

    /**
     * Every mode other than CAR_SHORTEST is saved as fastest. commit() writes synchronously,
     * unlike the apply() used by the generic setters.
     */
    public void permanentSetCurrentRoutePref(SKRouteSettings.SKRouteMode mode) {
        int val = (mode == SKRouteSettings.SKRouteMode.CAR_SHORTEST) ?
                ROUTE_MODE_SHORTEST :
                ROUTE_MODE_FASTEST;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(MY_STORAGE_KEY_PREF_ROUTE_MODE, val);
        edit.commit();

    }

    public boolean permanentGetMute() {
        boolean ret = permanentGetBoolean(MY_STORAGE_KEY_MUTE, false);
        return ret;
    }

    public boolean permanentGetNightMode() {
        boolean ret = permanentGetBoolean(MY_STORAGE_KEY_NIGHT_MODE, false);
        return ret;
    }

    public boolean permanentGetMap3DMode() {
        boolean ret = permanentGetBoolean(MY_STORAGE_KEY_MAP3D, false);
        return ret;
    }


    public void permanentSetMute(boolean mute) {
        permanentSetBoolean(MY_STORAGE_KEY_MUTE, mute);
    }

    public void permanentSetapNightMode(boolean value) {
        permanentSetBoolean(MY_STORAGE_KEY_NIGHT_MODE, value);
    }

    public void permanentSetMap3D(boolean value) {
        permanentSetBoolean(MY_STORAGE_KEY_MAP3D, value);
    }


    public boolean permanentWasTutorialShown() {
        return permanentGetBoolean(MY_STORAGE_KEY_TUTORIAL_SHOWN, false);
    }

    public boolean permanentWasUpdate1_1TutorialShown() {
        return permanentGetBoolean(MY_STORAGE_KEY_UPDATE_1_1_TUTORIAL_SHOWN, false);
    }

    public boolean permanentWasUpdate1_1WelcomeShown() {
        return permanentGetBoolean(MY_STORAGE_KEY_UPDATE_1_1_WELCOME_SHOWN, false);
    }

    public void permanentSetUpdate1_1WelcomeShown() {
        permanentSetBoolean(MY_STORAGE_KEY_UPDATE_1_1_WELCOME_SHOWN, true);
    }

    /**
     * Setting the tutorial flag also sets the 1.1 tutorial flag to the same value, so after this
     * call isAppUpdating can be true while permanentWasUpdate1_1TutorialShown reports the same
     * value as the main flag.
     */
    public void permanentSetTutorialShown(boolean value) {
        permanentSetBoolean(MY_STORAGE_KEY_TUTORIAL_SHOWN, value);
        permanentSetBoolean(MY_STORAGE_KEY_UPDATE_1_1_TUTORIAL_SHOWN, value);
    }

    /**
     * Always returns a mutable list. It is empty when nothing has been stored or when the stored
     * text cannot be parsed; otherwise it is sorted with ArcGisParcelableResult acting as the
     * Comparator.
     */
    public List<ArcGisParcelableResult> getSearchHistory() {

        // Create a new instance of Gson
        Gson gson = new Gson();

        // Get the stored json
        String json = permanentGetString(MY_STORAGE_KEY_SEARCH_HISTORY_2, null);
        List<ArcGisParcelableResult> list;

        if (json == null) {
            // ei ole tallennettu mitään
            list = new ArrayList<ArcGisParcelableResult>();
        } else {

            // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
            // builds ArcGisParcelableResult objects rather than untyped maps.
            Type type = new TypeToken<List<ArcGisParcelableResult>>(){}.getType();
            try {
                // jos virhe niin oletetaan että txt ei ole jsonia vaan muuta tikettiä
                list = gson.fromJson(json, type);
                // järjestä oikein
                Collections.sort(list, new ArcGisParcelableResult());
            } catch (Exception e) {
                Log.w(getClass().getName(), "Failed to read search history");
                e.printStackTrace();
                list = new ArrayList<ArcGisParcelableResult>();
            }

        }

        return list;
    }

    /**
     * Treats two results as equal only when their getName values are exactly equal, with case
     * taken into account; other fields are not compared.
     */
    private boolean isDublicate(ArcGisParcelableResult candidate, List<ArcGisParcelableResult> history) {


        for (ArcGisParcelableResult elem : history) {
            if (elem.getName().equals(candidate.getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the stored history, skips a candidate whose name is already present, puts the new item
     * first and rewrites the whole list as JSON. For example, stored [A(0), B(1)] plus C becomes
     * [C(0), A(1), B(2)].
     */
    public void addToSearchHistory(ArcGisParcelableResult s) {
        List<ArcGisParcelableResult> history = getSearchHistory();

        if (isDublicate(s, history)) {
            return;
        }

        // insert, last first
        history.add(0, s);

        // update order
        int size = history.size();
        // Rewrites each entry's order to its index after the insert, so stored orders always run 0
        // to size−1 in list order.
        for (int i = 0; i < size; i++) {
            ArcGisParcelableResult his = history.get(i);
            his.setOrder(i);
        }

        // create object type
        Type type = new TypeToken<List<ArcGisParcelableResult>>(){}.getType();
        // Create a new instance of Gson
        Gson gson = new Gson();

        // Transform the list to json
        String json = gson.toJson(history, type);
        // Store it to shared preferences

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(MY_STORAGE_KEY_SEARCH_HISTORY_2, json);
        // commit() writes synchronously, so a getSearchHistory call made right after this returns
        // sees the new entry.
        edit.commit();
    }


    /**
     * Both a stored language and a stored country are needed. Otherwise the locale captured in
     * onCreate is used, even when one of the two is set. For example, "sv" with "FI" gives the
     * locale sv_FI.
     */
    public Context updateAppLang(Context currentContext) {

        Locale newLocale;

        String lang = permanentGetString(MY_STORAGE_KEY_LANGUAGE, null);
        String country = permanentGetString(MY_STORAGE_KEY_COUNTRY, null);

        if ((lang != null) && (country != null)) {
            newLocale = new Locale(lang, country);
        } else {
            newLocale = new Locale(def_lang, def_country);
        }
        currentContext = ContextWrapper.wrap(currentContext, newLocale);

        return currentContext;
    }

    /**
     * Scales by the display density and truncates. For example, 16 dp at a density of 2.0 gives 32
     * px, and 10.5 dp at 1.5 gives 15 px after 15.75 is truncated.
     */
    public static int convertDpToPx(Context context, float valueInDP) {
        int ret = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDP, context.getResources().getDisplayMetrics());
        return ret;
    }

    /**
     * The POI database is stored under this one fixed key, whatever country is selected.
     */
    private String getPoiDbKey() {
        return "all_pois";
    }

    /**
     * Returns null when nothing is stored or when the JSON cannot be read; callers cannot tell
     * these two cases apart.
     */
    private MyPoiManager.MyCountryPoiDb permanentgetPoiDb() {
        String key = getPoiDbKey();
        String json = permanentGetString(key, null);
        MyPoiManager.MyCountryPoiDb ret;

        if (json == null) {
            ret = null;
        } else {
            try {
                Gson gson = new Gson();
                ret = gson.fromJson(json, MyPoiManager.MyCountryPoiDb.class);
            } catch (Exception e) {
                Log.w(getClass().getName(), "Could not deserialize string with key " +  key);
                Log.w(getClass().getName(), e);
                ret = null;
            }
        }
        return ret;
    }

    /**
     * On a serialization failure only a warning is logged and the previously stored database stays
     * in place.
     */
    public void permanentSetPoiDb(MyPoiManager.MyCountryPoiDb db) {
        String key = getPoiDbKey();

        try {
            Gson gson = new Gson();
            String json = gson.toJson(db);
            permanentSetString(key, json);
        } catch (Exception e) {
            Log.w(getClass().getName(), "Could not serialize string with key " + key);
            Log.w(getClass().getName(), e);
        }
    }

    public MyPoiManager.MyCountryPoiDb permanentGetPoiDb() {
        MyPoiManager.MyCountryPoiDb ret = permanentgetPoiDb();
        return ret;
    }

    /**
     * Clears every key in PREFS_NAME, including language, country, terms, tutorial flags, profile,
     * search history and the POI database. In-memory state such as the current position and
     * navigation params is left as it is.
     */
    public void resetAllData() {
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        settings.edit().clear().commit();
    }

    public String getVersion() {
        String ret = OSInfo.getVersionName(getPackageManager(), getPackageName());
        return ret;
    }

    public boolean isMapCenteredOnce() {
        return mapCenteredOnce;
    }

    public void setMapCenteredOnce(boolean mapCenteredOnce) {
        this.mapCenteredOnce = mapCenteredOnce;
    }

    private boolean mapCenteredOnce = false;

    /**
     * Distance in meters from Location.distanceBetween, which puts the distance in result[0] and
     * needs an array of at least one element. If either coordinate is null it returns
     * Long.MAX_VALUE as a double, so a null point sorts as farther than any real one.
     */
    public static double distanceBetweenCoordinates(MyCoordinate coord, MyCoordinate coord2) {
        double distance = Long.MAX_VALUE; // Default value

        // If both are typed location data, calculate the distance
        if ((coord != null) && (coord2 != null)) {
            double aLon = coord.getLon();
            double aLat = coord.getLat();
            double bLon = coord2.getLon();
            double bLat = coord2.getLat();

            float[] result = new float[5];
            Location.distanceBetween(aLat, aLon, bLat, bLon, result);

            distance = result[0];
        }

        return distance;
    }

    /**
     * Same calculation for SDK coordinates, but a null input gives Double.MAX_VALUE.
     */
    public static double distanceBetweenCoordinates(SKCoordinate coord, SKCoordinate coord2) {
        double distance = Double.MAX_VALUE; // Default value

        // If both are typed location data, calculate the distance
        if ((coord != null) && (coord2 != null)) {
            double aLon = coord.getLongitude();
            double aLat = coord.getLatitude();
            double bLon = coord2.getLongitude();
            double bLat = coord2.getLatitude();

            float[] result = new float[5];
            Location.distanceBetween(aLat, aLon, bLat, bLon, result);

            distance = result[0];
        }

        return distance;
    }

    /**
     * Starts from true and reads LOCATION_MODE only when MyActivityMain.isJellyBean() is false.
     * Any mode other than high accuracy gives false, and a missing setting is logged and leaves
     * the result true.
     */
    @SuppressLint("InlinedApi")
    public boolean isHighResolutionLocationEnabled(Context context) {
        boolean ret = true;

        if (!MyActivityMain.isJellyBean()) {

            ContentResolver contentResolver = context.getContentResolver();
            try {

                if (Settings.Secure.getInt(contentResolver,
                        Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
                    ret = false;

            } catch (Settings.SettingNotFoundException e) {
                Log.e(getClass().getName(), "Could not read location mode");
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * True when either the GPS or the network provider is enabled. An exception from either check
     * counts as that provider being disabled.
     */
    public boolean isLocationServiceEnabled(Context context){
        LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try{
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}

        try{
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }catch(Exception ex){}


        if(!gps_enabled && !network_enabled){
            return false;
        } else {
            return true;
        }
    }

    public boolean isWifiEnabled() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        boolean ret = wifi.isWifiEnabled();
        return ret;
    }


    public boolean isWarned_about_location() {
        return warned_about_location;
    }

    public void setWarned_about_location(boolean warned_about_location) {
        this.warned_about_location = warned_about_location;
    }

    /**
     * The language picks the link first, and the country matters only for Swedish. fi gives fi_fi,
     * sv with FI gives sv_fi, sv with any other country gives sv_se, nb and nn give their
     * Norwegian links, and en gives the fallback.
     */
    public String getLinkByLanguage(ServerEndpointInterface.AppSwitchOffLinks links) {
        MyLanguage language = getInstance().getLanguage();
        MyCountry country = getInstance().getCountry();

        return  (language == MyLanguage.fi) ? links.getFi_fi() :
                (language == MyLanguage.sv && country == MyCountry.FI) ? links.getSv_fi():
                        (language == MyLanguage.sv) ? links.getSv_se():
                                (language == MyLanguage.nb) ? links.getNb_no():
                                        (language == MyLanguage.nn) ? links.getNn_no(): links.getFallback();
    }
}
