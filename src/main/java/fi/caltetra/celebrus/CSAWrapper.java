/*
 * Forwards screen-view analytics to the AndroidCSA library for one Activity, turning
 * CELEBRUS_EVENT values into section names that carry a country suffix. Events sent before the
 * library is set up wait in cachedActivities. startActivity initializes lazily, starts the CSA
 * activity and then replays that queue; stopActivity stops the CSA activity. The public methods
 * are synchronized and reach the private helpers, so the queue and the initialized flag are
 * changed only under the instance lock. Exceptions from the library calls are logged rather than
 * thrown.
 */
package fi.caltetra.celebrus;

import android.app.Activity;
import android.util.Log;

import com.ixmefen.android.AndroidCSA;

import fi.caltetra.R;
import fi.caltetra.childgps.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CSAWrapper {
	
	private final String TAG = getClass().getName();
	private Activity mActivity = null;
	private boolean mIsInitialized = false;
	/**
	 * Holds events sent while the library is not initialized, in arrival order, until
	 * startActivity replays them; nothing limits its size.
	 */
	private List<CelebrusEvent> cachedActivities = new ArrayList<>();

	/**
	 * A section name equal to this is dropped at send time.
	 */
	public static final String NO_NAME = "NoName";
	
	/**
	 * Collection endpoint passed to AndroidCSA.getInstance; the CELEBRUS_COLLECTION_URL system
	 * property can override it.
	 */
	public static final String CELEBRUS_COLLECTION_URL = System.getProperty("CELEBRUS_COLLECTION_URL", "https://st.if.eu");
	private static final String CELEBRUS_CSA_NAME = "IFI";
	
	public CSAWrapper(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Screens and actions reported as navigation events; getCelebrusTag maps each one to its base
	 * section name.
	 */
	public enum CELEBRUS_EVENT {
		CELEBRUS_SECTION_UNKNOWN,
		
		// Welcome.
		CELEBRUS_SECTION_WELCOME_1,
		CELEBRUS_SECTION_WELCOME_2,
		CELEBRUS_SECTION_WELCOME_3,
		CELEBRUS_SECTION_COUNTRY_SELECTION,
		CELEBRUS_SECTION_LANGUAGE_SELECTION,
		CELEBRUS_SECTION_TERMS_AND_CONDITIONS,
		CELEBRUS_SECTION_CONSENT,
		
		// Onboarding
		CELEBRUS_SECTION_ONBOARDING_1,
		CELEBRUS_SECTION_ONBOARDING_2,
		CELEBRUS_SECTION_ONBOARDING_3,
				
		// Main area
		CELEBRUS_SECTION_MAP_MAIN,
		CELEBRUS_SECTION_SEARCH,
		CELEBRUS_SECTION_SEARCH_HISTORY,
		
		// Navigation
		CELEBRUS_SECTION_START_NAVIGATION,
		CELEBRUS_SECTION_STOP_NAVIGATION,
		CELEBRUS_SECTION_REACH_DESTINATION,
		
		// Route Selection
		CELEBRUS_SECTION_ROUTE_FASTEST,
		CELEBRUS_SECTION_ROUTE_SHORTEST,
		
		// Assistance Center related view.
		CELEBRUS_SECTION_ASSITANCE_CENTER,
		CELEBRUS_SECTION_CALL_IF,
		CELEBRUS_SECTION_FILL_CLAIM,
		CELEBRUS_SECTION_FILL_CLAIM_TRIP_INTERRUPTED,
		CELEBRUS_SECTION_FILL_CLAIM_CAR_RENTAL,
		CELEBRUS_SECTION_FILL_CLAIM_WINDSHIELD,
		CELEBRUS_SECTION_FILL_CLAIM_COLLISION,
		CELEBRUS_SECTION_FILL_CLAIM_INSPECTION,
		
		// Common to About view.
		CELEBRUS_SECTION_ABOUT,
		CELEBRUS_SECTION_FEEDBACK,
		CELEBRUS_SECTION_SETTINGS,
		CELEBRUS_SECTION_SETTINGS_VOICES_ENABLED,
		CELEBRUS_SECTION_SETTINGS_VOICES_DISABLED,
	}
	
	private String getCelebrusCsaName() {
		return CELEBRUS_CSA_NAME;
	}
	
	/**
	 * Every constant has a case, so the initial "UNKNOWN" would be returned only for a constant
	 * with no case. For example, CELEBRUS_SECTION_SEARCH maps to "Search".
	 */
	private static String getCelebrusTag(CELEBRUS_EVENT section) {
		String tag = "UNKNOWN";
		
		switch (section) {
		// Welcome.
		case CELEBRUS_SECTION_WELCOME_1: tag = "Welcome 1"; break;
		case CELEBRUS_SECTION_WELCOME_2: tag = "Welcome 2"; break;
		case CELEBRUS_SECTION_WELCOME_3: tag = "Welcome 3"; break;
		case CELEBRUS_SECTION_COUNTRY_SELECTION: tag = "Country"; break;
		case CELEBRUS_SECTION_LANGUAGE_SELECTION: tag = "Language"; break;
		case CELEBRUS_SECTION_TERMS_AND_CONDITIONS: tag = "T&C"; break;
		case CELEBRUS_SECTION_CONSENT: tag = "Consent"; break;
		
		// Onboarding.
		case CELEBRUS_SECTION_ONBOARDING_1: tag = "Onboarding 1"; break;
		case CELEBRUS_SECTION_ONBOARDING_2: tag = "Onboarding 2"; break;
		case CELEBRUS_SECTION_ONBOARDING_3: tag = "Onboarding 3"; break;
		
		// Main.
		case CELEBRUS_SECTION_MAP_MAIN: tag = "Main"; break;
		case CELEBRUS_SECTION_SEARCH: tag = "Search"; break;
		case CELEBRUS_SECTION_SEARCH_HISTORY: tag = "SearchHistory"; break;
		
		// Navigation
		case CELEBRUS_SECTION_START_NAVIGATION: tag = "NavigationStart"; break;
		case CELEBRUS_SECTION_STOP_NAVIGATION: tag = "NavigationStop"; break;
		case CELEBRUS_SECTION_REACH_DESTINATION: tag = "NavigationDestination"; break;
		
		// Route Selection
		case CELEBRUS_SECTION_ROUTE_FASTEST: tag = "RouteFast"; break;
		case CELEBRUS_SECTION_ROUTE_SHORTEST: tag = "RouteShort"; break;
		
		// Assistance Center related view.
		case CELEBRUS_SECTION_ASSITANCE_CENTER: tag = "AssistantCenter"; break;
		case CELEBRUS_SECTION_CALL_IF: tag = "CallIf"; break;
		case CELEBRUS_SECTION_FILL_CLAIM: tag = "FillClaim"; break;
		case CELEBRUS_SECTION_FILL_CLAIM_TRIP_INTERRUPTED: tag = "AssistantCenter_TripInterrupted"; break;
		case CELEBRUS_SECTION_FILL_CLAIM_CAR_RENTAL: tag = "AssistantCenter_CarRental"; break;
		case CELEBRUS_SECTION_FILL_CLAIM_WINDSHIELD: tag = "AssistantCenter_Windshield"; break;
		case CELEBRUS_SECTION_FILL_CLAIM_COLLISION: tag = "AssistantCenter_Collision"; break;
		case CELEBRUS_SECTION_FILL_CLAIM_INSPECTION: tag = "AssistantCenter_Inspection"; break;
		
		// Settings and About.
		case CELEBRUS_SECTION_ABOUT: tag = "About"; break;
		case CELEBRUS_SECTION_FEEDBACK: tag = "Feedback"; break;
		case CELEBRUS_SECTION_SETTINGS: tag = "Settings"; break;
		case CELEBRUS_SECTION_SETTINGS_VOICES_ENABLED: tag = "Settings_VoiceEnable"; break;
		case CELEBRUS_SECTION_SETTINGS_VOICES_DISABLED: tag = "Settings_VoiceDisable"; break;
		
		case CELEBRUS_SECTION_UNKNOWN: tag = "SECTION_UNKNOWN"; break;
		}
		return tag;
	}
	
	/**
	 * One report, either waiting in the queue or being sent. An event with an action counts as a
	 * navigation; one without an action is sent as a button click with buttonName.
	 */
	private static class CelebrusEvent {
		String buttonName = null;
		String sectionName = null;
		CELEBRUS_EVENT action = null;
		
		CelebrusEvent(CELEBRUS_EVENT action) {
			this.action = action;
			String tag = getCelebrusTag(action);
			sectionName = postFixSectionName(tag);
		}
				
		/**
		 * Uses the enum name of the current country as a suffix, except that US gets no suffix and
		 * SV becomes SE. With SV, "Search" becomes "Search_SE"; with US or no country it stays
		 * "Search". The country is read when the event is built, not when it is sent.
		 */
		private static String postFixSectionName(String sectionname) {
			if (sectionname == null) {
				sectionname = "";
			}
			MyApplication.MyCountry country = MyApplication.getInstance().getCountry();
			
			String countrycode= null;
			if (country != null){
				countrycode = country.name();
				if (country == MyApplication.MyCountry.US)
					countrycode = null;
					else if (country == MyApplication.MyCountry.SV)
						countrycode = "SE";
			}
			
				String ret = sectionname;
				if (countrycode != null){
					ret = sectionname + "_" + countrycode;
				}
			return ret;
		}
		
		boolean isNavigateEvent() {
			return action != null;
		}
		
		public String toString() {
			super.toString();
			String ret = null;
			if (isNavigateEvent()) {
				ret = String.format("Celebrus event %s - %s", action.name(), sectionName);
			}
			else {
				ret = String.format("Celebrus button event %s - %s", buttonName, sectionName);
			}
			return ret;
		}
	}
	
	/**
	 * Any failure, including one from getInstance, leaves mIsInitialized false. The next
	 * startActivity then tries again, and events keep being queued until then.
	 */
	private void init() {
		try{
		String celeName = getCelebrusCsaName();
		String appName = mActivity.getResources().getString(R.string.app_name);
		Log.d(TAG, "Init " + appName);
		AndroidCSA.getInstance(celeName, CELEBRUS_COLLECTION_URL, mActivity, false, true);
		mIsInitialized = true;
		}
		catch(Exception exp){
			Log.e(TAG, "Failed to init Celebrus.", exp);
		}
	}
	
	private boolean isInitialized() {
		return mIsInitialized;
	}
	
	/**
	 * Events reach the library only after this has run. Calling it again is allowed, because init
	 * runs only until it succeeds.
	 */
	synchronized public void startActivity() {
		if (!isInitialized()) {
			init();
		}
		
		try {
			Log.d(TAG, "Start activity..");
			AndroidCSA.startActivity(mActivity);
		}
		catch(Exception exp){
			Log.e(TAG, "Failed to start Activity.", exp);
		}
		
		// Flush the cached events once; any that still can't be sent are cached again.
		List<CelebrusEvent> pending = new ArrayList<>(cachedActivities);
		cachedActivities.clear();
		Iterator<CelebrusEvent> iter = pending.iterator();
		while (iter.hasNext()) {
			sendCelebrusEventProtected(iter.next());
		}
		
	}
	
	/**
	 * Never initializes; before the first successful init it only logs a warning.
	 */
	synchronized public void stopActivity() {
		if (!isInitialized()) {
			Log.w(TAG, "Celebrush is not initialized.");
		}
		else {
			try {
				Log.d(TAG, "Stop activity..");
				AndroidCSA.stopActivity(mActivity);
			}
			catch(Exception exp){
				Log.e(TAG, "Failed to stop Activity.", exp);
			}
		}
	}
	
	/**
	 * Catches a library exception and logs it with the event's description instead of letting it
	 * propagate.
	 */
	private void sendCelebrusEventProtected(CelebrusEvent event) {
		if (event == null) {
			return;
		}
		try {
			sendCelebrusEvent(event);
		}
		catch(Exception exp) {
			String msg = String.format("Failed to send button event %s.", event.toString());
			Log.e(TAG, msg);
		}
	}

	/**
	 * When the library is not initialized, the event is queued and the method returns, so the name
	 * check runs only once the event is really sent. Navigation events go to sendNavigate; the
	 * others go to sendButtonClickEvent with an empty second argument and two fixed labels.
	 */
	private void sendCelebrusEvent(CelebrusEvent event) {
		if (!isInitialized()) {
			// Only store the event.
			cachedActivities.add(event);
			return;
		}

		if (event.sectionName == null || event.sectionName.equals(NO_NAME)) {
			return;
		}
		
		if (event.isNavigateEvent()) {
			Log.d(TAG, "Send navigate: " + event.sectionName + "..");
			AndroidCSA.sendNavigate(event.sectionName);
		}
		else {
			// Button click.
			Log.d(TAG, "Send button click: " + event.buttonName + " Section name: " + event.sectionName);
			AndroidCSA.sendButtonClickEvent(event.buttonName, "", event.sectionName, "IfSlowDown", "IfSlowDown");
		}
	}
	
	/**
	 * The event is built at once, so its section name reflects the country at call time even if
	 * the event is queued.
	 */
	synchronized public void sendNavigate(CELEBRUS_EVENT action) {
		CelebrusEvent event = new CelebrusEvent(action);
		sendCelebrusEventProtected(event);
	}
}
