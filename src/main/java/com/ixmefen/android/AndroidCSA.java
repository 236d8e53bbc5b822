/*
 * Collects app usage events (clicks, text changes, selections, navigation, basket and purchase
 * actions, form values, one location fix and device network and locale details), serialises each
 * as a query-style string and posts them in batches to a collection server. getInstance builds the
 * singleton, whose init thread waits for connectivity, fetches a configuration by GET, and
 * setConfigItems stores the session, counter, licence and id values, persists ids in shared
 * preferences and starts the EventQueue thread. Public send methods add strings to the queue under
 * QUEUE_LOCK; the queue thread packages them, and sendEvent rearranges and posts each batch,
 * applying any configuration that comes back. All state is static and shared by the caller, init,
 * queue and receiver threads. Only NetworkReceiver sets isOnline to true, so until startActivity
 * registers it and a connectivity broadcast arrives, both the config request and sending wait.
 */
package com.ixmefen.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements LocationListener so the singleton itself can be handed to requestLocationUpdates; the
 * first usable fix is queued and updates are then removed.
 */
public class AndroidCSA implements LocationListener{

	/**
	 * The single instance, assigned only by getInstance.
	 */
	private static AndroidCSA csa;
	private static String appName;
	private static String appTitle;
	private static String collectionURL;
	private static String loadBalancerID;
	/**
	 * Set from the second config field; it forms part of the postData URL path.
	 */
	private static long csaNumber;
	/**
	 * Zero until a configuration is parsed; location events are ignored while it is zero, and a
	 * positive value is sent back as "uk" when the configuration is requested again.
	 */
	private static long sessionNumber;
	private static String csaName;
	private static String licenceNumber;
	private static Activity parentProcess;
	private static EventQueue queue;
	/**
	 * Next counter written into each event leader; reset to 3 by initialise and by any
	 * configuration arriving through sendEvent.
	 */
	private static int indexVal = 3;
	/**
	 * Licence number with "!" appended; it opens every event leader, so events should only be
	 * packaged after a configuration has set it.
	 */
	private static String licenceNumberEventComponent;
	private static boolean useSecure;
	private static ConnectivityManager connectivityManager;
	private static NetworkReceiver networkReceiver;
	private static IntentFilter filter;
	private static LocationManager locationManager;
	private static String realTimeKey;
	private static String databaseID;
    /**
     * Refreshed by initialise and before every send; a batch sent more than SESSION_TIMEOUT after
     * it triggers a fresh configuration request.
     */
    private static long lastActivityTimestamp;
    private static final long SESSION_TIMEOUT = 30 * 60 * 1000; // 30 mins
    /**
     * When false the stored UVT is cleared at construction and UVT values from configurations are
     * not saved.
     */
    private static boolean collectUVTData;
    private static String realTimeID;
    
    private static final String PREFS_NAME = "CelebrusPrefsFile";
    private static final String DB_ID_PREFS_KEY = "CelebrusDBID";
    private static final String UVT_PREFS_KEY = "CelebrusUVT";
    
    /**
     * True while an HTTP exchange is in progress; the queue thread does not package a new batch
     * while it is set.
     */
    private static boolean awaitingResponse;
    
    /**
     * Set by the queue thread when it starts and cleared by stopRunning; setConfigItems starts a
     * new queue thread only while it is false.
     */
    private static volatile boolean running = false;
    /**
     * True from initialise until a configuration with five fields and non-negative numbers is
     * applied; queued events are held meanwhile.
     */
    private static boolean awaitingConfiguration;
    
    /**
     * On each connectivity broadcast, sets isOnline from the active network: no active network, or
     * one that is not yet connected, counts as offline.
     */
    static class NetworkReceiver extends BroadcastReceiver {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    	ConnectivityManager conn = (ConnectivityManager)
    	context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = conn.getActiveNetworkInfo();
    	if (networkInfo == null) {
    	isOnline = false;
    	}
    	else if (networkInfo.isConnected()) {
    	isOnline = true;
    	}
    	else {
    	isOnline = false;
    	}
    	}
    	}
    
    /**
     * Guards adding to the queue and taking a batch from it, so a batch is removed without
     * additions interleaving.
     */
    private static final Object QUEUE_LOCK = new Object();
    
    /**
     * Limits location reporting to one event for the life of the process.
     */
    private static boolean locationSent = false;
    
    private static volatile boolean isOnline = false;

	/**
	 * Records settings, derives the app name and title and picks a load balancer id, then runs
	 * initialise on a new thread so the blocking config request does not hold the caller.
	 * setParentProcess must come first because the system service and preference helpers read the
	 * static parentProcess.
	 */
	private AndroidCSA(String csaName, String collectionURL, Activity parentProcess, boolean collectLocationData, boolean collectUVTData){
		
		this.csaName = csaName;
		setParentProcess(parentProcess);		
		connectivityManager =
				(ConnectivityManager) this.parentProcess.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(collectLocationData){
			this.locationManager = (LocationManager)parentProcess.getSystemService(Context.LOCATION_SERVICE);		
		}
		this.collectUVTData = collectUVTData;
		if(!this.collectUVTData){
			clearUVTFromSharedPreferences();
		}
		String compName = parentProcess.getComponentName().getClassName();
		String appName = "";
		if(compName != null){
			int startIndex = compName.lastIndexOf(".");
			if(startIndex > -1){
				compName = compName.substring(startIndex + 1);
			}
			appName = "app://"+compName+".app";
		}
		
		String appTitle = getAppTitle(parentProcess);
		
		this.collectionURL = collectionURL;
		useSecure = isSecureURL(collectionURL);		
		this.appTitle = appTitle;
		this.appName = appName;
		// Math.random() * 9999 + 1 lies in [1, 10000), so the floor is 1 to 9999; the loop pads to
		// four digits, e.g. 42 becomes "0042".
		this.loadBalancerID = ""+(int)Math.floor((Math.random() * 9999 + 1));
		while(this.loadBalancerID.length() < 4){
			this.loadBalancerID = "0" + this.loadBalancerID;
		}
		// Created here but only registered with an activity in startActivity.
		networkReceiver = new NetworkReceiver();
		filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		Thread initThreadin = new Thread(new Runnable(){
			public void run(){
				initialise();
			}
		});
		initThreadin.start();
	}
	
	/**
	 * Looks up the "app_name" string resource of the application's own package; the concatenation
	 * turns the CharSequence into a String.
	 */
	private static String getAppTitle(Activity parentProcess){
		Context context = parentProcess.getApplicationContext();
		Resources appR = context.getResources();
		CharSequence txt = appR.getText(
				appR.getIdentifier("app_name", "string",
			context.getPackageName()));
		return ""+txt;
	}
	
	private static void setParentProcess(Activity parentProcess){
		AndroidCSA.parentProcess = parentProcess;
	}
	
	/**
	 * commit writes synchronously, so the value is persisted before the method returns.
	 */
	private static void saveUVTToSharedPreferences(String UVTString){
		SharedPreferences settings =
				parentProcess.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
    	editor.putString(UVT_PREFS_KEY, UVTString);
    	editor.commit();
	}
	
	/**
	 * Returns an empty string rather than null when nothing is stored.
	 */
	private static String retrieveUVTFromSharedPreferences(){
		SharedPreferences settings =
				parentProcess.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(UVT_PREFS_KEY, "");
	}
	
	private static void clearUVTFromSharedPreferences(){
		SharedPreferences settings =
				parentProcess.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
    	editor.remove(UVT_PREFS_KEY);
    	editor.commit();		
	}
	
	/**
	 * Holds only the database and real-time ids joined by "_"; the real-time key is kept in memory
	 * only.
	 */
	private static void saveDBIDToSharedPreferences(String dbIDString){
		SharedPreferences settings =
				parentProcess.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
    	editor.putString(DB_ID_PREFS_KEY, dbIDString);
    	editor.commit();		
	}
	
	private static String retrieveDBIDFromSharedPreferences(){
		SharedPreferences settings =
				parentProcess.getSharedPreferences(PREFS_NAME, 0);
		return settings.getString(DB_ID_PREFS_KEY, "");
	}
	
	/**
	 * Runs on the init thread at startup and again on the queue thread after a session timeout. It
	 * resets the event counter, marks the configuration as pending and blocks on the config
	 * request; any exception is discarded.
	 */
	private static void initialise(){
		try{
			// The queue is created once and reused on re-initialisation, so pending events survive
			// a new session.
			if(queue == null){
				queue = new EventQueue();
			}		
			lastActivityTimestamp = System.currentTimeMillis();
			awaitingConfiguration = true;
			indexVal = 3;
			if(useSecure){
				sendSecureConfigRequest();
			}else{
				sendConfigRequest();
			}
     	}catch(Exception ex){}
	}
	
	/**
	 * Case-sensitive prefix test that chooses between the HTTPS and plain request paths.
	 */
	private boolean isSecureURL(String collectionURL){
		return collectionURL.startsWith("https:");		
	}
	
	/**
	 * Only the first call builds the instance; later calls are ignored whatever their arguments.
	 * Nothing is returned.
	 */
	public static void getInstance(String csaName, String collectionURL,
			Activity parentProcess, boolean collectLocationData, boolean collectUVTData){
		if(csa == null){
			csa = new AndroidCSA(csaName, collectionURL, parentProcess, collectLocationData, collectUVTData);
			// Runs after csa is assigned because setupLocationService passes csa as the listener.
			if(collectLocationData){
				setupLocationService();
			}
		}
	}
	
	private static void setupLocationService(){
		if(locationManager != null){
			// A minimum time and distance of 0 ask for every network-provider update;
			// onLocationChanged removes the listener once one fix is queued.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, csa);	
		}		
	}
	
	/**
	 * Builds an event of type "e" with a timestamp and the escaped latitude and longitude, and
	 * adds it to the queue directly.
	 */
	private void queueLocationEvent(double latitude, double longitude){
		if(!locationSent){
			StringBuilder coreAtts = new StringBuilder();
			coreAtts.append("aE").append("=").append("e");
			appendAttribute(coreAtts, "aD",
					""+System.currentTimeMillis());
			if(!locationSent){
				appendAttribute(coreAtts, "uu",
						doEscape(""+latitude));
				appendAttribute(coreAtts, "ur",
						doEscape(""+longitude));
				locationSent = true;
			}
     		queue.addEventToQueue(coreAtts.toString());
		}		
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// A fix that arrives before a session exists is ignored and updates continue, so location
		// is reported only within a configured session.
		if(location != null && sessionNumber != 0){
			queueLocationEvent(location.getLatitude(), location.getLongitude());
			locationManager.removeUpdates(this);
		}		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * When a provider becomes available its last known fix is tried at once rather than waiting
	 * for an update.
	 */
	@Override
	public void onProviderEnabled(String provider) {
		Location location = locationManager.getLastKnownLocation(provider);
		if(location != null && sessionNumber != 0){
			queueLocationEvent(location.getLatitude(), location.getLongitude());
			locationManager.removeUpdates(this);		
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	/**
	 * "UTF8" is an accepted alias of UTF-8; the fallback uses the platform default encoding
	 * through the deprecated single-argument encode.
	 */
	private static String doURLEncode(String textValue){			
			String encResult = null;
			try {
				encResult = URLEncoder.encode(textValue, "UTF8");
			} catch (UnsupportedEncodingException e) {
				encResult = URLEncoder.encode(textValue);
			}			
			return encResult;
	}
	
	private static String doEscape(String textValue){
		// A literal '+' becomes %2B before encoding, so URLEncoder turns it into %252B and it
		// cannot be confused with the '+' that URLEncoder produces for a space. That '+' is turned
		// into %20 below. Example: "a b+c" gives "a%20b%252Bc". A null value stays null, which
		// appendAttribute leaves out.
		if(textValue == null){
			return null;
		}
		String replVal = textValue.replaceAll("\\+", "%2B");
		String encResult = doURLEncode(replVal);
		// The literal "q" is escaped to %71 because rearrangeQuery later turns every "%" into "q",
		// so after that step "q" stands only for a former "%"; the attribute name on the
		// "%71uantity" line follows the same rule.
		return encResult
			.replaceAll("!", "%21")
			.replaceAll("'", "%27")
			.replaceAll("~", "%7E")
			.replaceAll("q", "%71")
			.replaceAll("&", "%26")				    				
			.replaceAll("\\+", "%20");
	}
	
	/**
	 * Rearranges and posts one batch. A reply beginning "<config>" is applied with confirmation,
	 * which resets the counter without resending navigator info. postData returns an exception
	 * message on failure, which is not a config and is ignored; any exception thrown here stops
	 * the queue.
	 */
	public static void sendEvent(String data){
		try{					
			String response =
					postData(rearrangeQuery(data));				
			if (response != null){
	             if (response.startsWith("<config>")){   				     
	            	 setConfigItems(response,true);
	             }
			}
		}catch(Exception rex){
			stop();
		}
	}

	/**
	 * Returns the error body and stops the queue on any non-200 status, the reply body on 200, and
	 * "" if anything throws during the exchange, including a null error stream. awaitingResponse
	 * is cleared on each of these paths.
	 */
	private static String sendGetRequest(String request) throws IOException{
		InputStream inputStream = null;
		String result = null;
		awaitingResponse = true;		
		URL configURL = new URL(request);
		HttpURLConnection urlcon = (HttpURLConnection) configURL.openConnection();
		try {
		    if(urlcon.getResponseCode() != 200){
		    	String errStr = readErrorResponse(
		    			urlcon.getErrorStream());		    	
		    	result = errStr;
		    	if(queue != null){
		    		queue.stopRunning();
		    	}
		    }else{		    
		    	inputStream = urlcon.getInputStream();
		    	result = readReply(inputStream);
		    }
		    awaitingResponse = false;
		    return result;										     
		} catch (Exception e) {
			awaitingResponse = false;
			return "";			    	
		}finally{
			closeHttpURLConnectionResources(inputStream, urlcon);			
		}
	}	
	
	/**
	 * Sends data as a POST (setDoOutput) to collectionURL/loadBalancerID/csaNumber/<fixed
	 * segment>/postEvent/ and reads one reply string. On IOException the exception message is
	 * returned instead of a reply. Closing a stream that was never opened throws inside the
	 * finally block and is ignored.
	 */
	public static String postData(String data) {
		DataOutputStream dos = null;
		DataInputStream dis = null;
		String result = null;
		awaitingResponse = true;
		try {
			// Send data
			String requestData = collectionURL + "/" +
					loadBalancerID + "/" + csaNumber + "/AHWFUEOQ/postEvent/";					
			URL url = new URL(requestData);
			URLConnection conn = url.openConnection();						
			conn.setRequestProperty("Content-Type", "application/octet-stream");
		    conn.setUseCaches(false);
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setAllowUserInteraction(true);
			dos = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));					    
		    // writeUTF sends a two-byte length then modified UTF-8, and throws
		    // UTFDataFormatException, an IOException, if the encoded batch exceeds 65535 bytes;
		    // the reply must use the same framing for readUTF.
		    dos.writeUTF(data);
		    dos.flush();		    		    
		    dis = new DataInputStream(new BufferedInputStream(conn.getInputStream()));				    
		    result = dis.readUTF();
		    awaitingResponse = false;
		} catch (IOException ex) {
			awaitingResponse = false;
			result = ex.getMessage();			
		}finally{
			try{
				dos.close();
			}catch(Exception ex){}
			try{
				dis.close();
			}catch(Exception ex){}
		}
		return result;
	}
	
	/**
	 * Same flow and results as sendGetRequest, over HTTPS and with extra request headers.
	 */
	private static String sendSecureGetRequest(String request) throws IOException{
		InputStream inputStream = null;	
		String result = null;
		awaitingResponse = true;
		URL configURL = new URL(request);			   			   
		HttpsURLConnection urlcon = (HttpsURLConnection) configURL.openConnection();
		urlcon.addRequestProperty("X-Forwarded-For", "203.0.113.10");
		urlcon.setRequestProperty("Accept", "*/*");
		try {
			   if(urlcon.getResponseCode() != 200){
			    	String errStr = readErrorResponse(
			    			urlcon.getErrorStream());
			    	result = errStr;
			    	if(queue != null){
			    		queue.stopRunning();
			    	}
			   }else{
			    	inputStream = urlcon.getInputStream();
			    	result = readReply(inputStream);
			   }		  
			   awaitingResponse = false;
			   return result;										     
		} catch (Exception e) {
			awaitingResponse = false;
			return "";			    	
		}finally{
			closeHttpURLConnectionResources(inputStream, urlcon);			
		}
	}
	
	/**
	 * Reads to end of stream, turning each byte into one char, so a multi-byte UTF-8 character
	 * becomes several chars.
	 */
	private static String readErrorResponse(InputStream inputStream) throws IOException{
		StringBuilder sb = new StringBuilder();
		int val = inputStream.read();
		while(val != -1){
			sb.append((char)val);
			val = inputStream.read();
		}
		return sb.toString();
	}
	
	/**
	 * Same byte-per-char reading as readErrorResponse.
	 */
	private static String readReply(InputStream inputStream) throws IOException{
		StringBuilder sb = new StringBuilder();
		int val = inputStream.read();
		while(val != -1){
			sb.append((char)val);
			val = inputStream.read();
		}
		return sb.toString();
	}
	
	/**
	 * Closes the input stream before disconnecting; failures in either step are ignored.
	 */
	private static void closeHttpURLConnectionResources(InputStream inputStream,
		HttpURLConnection urlcon){
		if(inputStream != null){
			try {
				inputStream.close();
			} catch (IOException e) {}
		}		
		try{
			urlcon.disconnect();
		}catch(Exception ex){}			
	}
	
	/**
	 * Expects exactly three "_"-separated parts, e.g. "A_B_C" gives databaseID "A", realTimeID "B"
	 * and realTimeKey "C" and persists "A_B"; any other count leaves all three unchanged.
	 */
	private static void populateDatabaseIDValues(String DBIDString){
		if(DBIDString != null){
			 String parts[] = DBIDString.split("_");
			 if(parts.length == 3){
				 databaseID = parts[0];
				 realTimeID = parts[1];
				 realTimeKey = parts[2];
				 saveDBIDToSharedPreferences(databaseID+"_"+realTimeID);
			 }
		}
	}
	
	/**
	 * Parses "<config>session;csa;ids;licence;uvt</config>". For
	 * "<config>12;34;A_B_C;L9;U1</config>" the body "12;34;A_B_C;L9;U1" gives session 12, csa
	 * number 34, ids A, B and C, licence "L9" and UVT "U1". An unparsable number returns early and
	 * leaves awaitingConfiguration set, so queued events stay held.
	 */
	private static void setConfigItems(String response, boolean sendConfirmation){
		if(response != null){								
			 if (response.indexOf("<config>") != -1){
				 // Drops the first eight characters, the length of "<config>", so the tag is
				 // expected at the start of the response.
				 response = response.substring(8);
				 int configEnd = response.indexOf("</config");
				 if (configEnd != -1){
		             response = response.substring(0,configEnd);
		             String vals[] = response.split(";");
		             // split drops trailing empty strings, so a configuration whose last field is
		             // empty yields four values and is ignored.
		             if(vals.length == 5){
		            	 int index = 0;
		            	 try{
		            		sessionNumber = Long.parseLong(vals[index++]);		            		
		            	 }catch(Exception ex){
		            		return;
		            	 }
		            	 // A negative session number is kept but stops the queue thread; the same
		            	 // holds for the csa number below.
		            	 if(sessionNumber < 0){
		            		 if(queue != null){
		            			 queue.stopRunning();
		            		 }
		            		 return;
		            	 }
		            	 try{
		            		 csaNumber = Long.parseLong(vals[index++]);
		            	 }catch(Exception ex){
		            		 return;
		            	 }
		            	 if(csaNumber < 0){
		            		 if(queue != null){
		            			 queue.stopRunning();
		            		 }
		            		 return;
		            	 }
		            	 populateDatabaseIDValues(vals[index++]);
		            	 licenceNumber = vals[index++];
		            	 licenceNumberEventComponent = licenceNumber + "!";
		            	 String UVTValue = vals[index++];
		            	 if(UVTValue != null && collectUVTData){
		            		 saveUVTToSharedPreferences(UVTValue);
		            	 }
		            	 // True only for configurations returned through sendEvent; it resets the
		            	 // counter without a new navigator-info event.
		            	 if(sendConfirmation){
		            		 indexVal = 3;
		            	 }
		            	 if(!running){ 
		            		 Thread csaThread = new Thread(queue);
		            		 csaThread.setDaemon(true);
		            		 csaThread.setName("AndroidCSA event queue");
		            		 csaThread.start();
		            	 }
		            	 // Navigator info is queued only after a configuration requested by
		            	 // initialise, at startup or after a timeout.
		            	 if(!sendConfirmation){
		            		 sendNavigatorInfo();
		            	 }		            	 
		            	 // Cleared last so the queue thread cannot package events before the
		            	 // session, csa, licence and id values are all set.
		            	 awaitingConfiguration = false;
		             }
				 }
			 }
		}
	}
		
	/**
	 * Builds the GET URL for the configuration request from the collection URL, load balancer id,
	 * escaped app name and title, csaName (not escaped) and a timestamp.
	 */
	private static String createConfigRequest(){
		StringBuilder sb = new StringBuilder(collectionURL);		
		sb.append("/")
		.append(loadBalancerID)
		.append("/JUSZIPVD")
		.append("/appConfigRequest.xml")				
		.append("?")
		.append("aE=L&ap=MM")
		.append("&au=")
		.append(doEscape(appName))
		.append("&sj=")
		.append(csaName)		
		.append("&aD=")
		.append(System.currentTimeMillis())
		.append("&cf=")
		.append(doEscape(appTitle));
		// Both preference reads return "" rather than null when nothing is stored, so "di" and
		// "az" are always present, possibly empty.
		String DBID =
				retrieveDBIDFromSharedPreferences();
		if(DBID != null){
			sb.append("&di=")
			.append(DBID);
		}
		// Only a configuration already applied can make this positive, so the session number is
		// sent back only on re-initialisation.
		if(sessionNumber > 0){
			sb.append("&uk=")
			.append(sessionNumber);
		}
		sb.append("&ut=android");
		String UVTVal =
				retrieveUVTFromSharedPreferences();
		if(UVTVal == null){
			UVTVal = "";
		}
		sb.append("&az=")
		.append(UVTVal);
		return sb.toString();
	}	
	
	/**
	 * Polls isOnline once a second with no limit, then fetches and applies the configuration
	 * without confirmation; an interrupt or IOException stops the queue.
	 */
	private static void sendSecureConfigRequest() throws IOException{
		try{
			while(!isOnline){
				Thread.sleep(1000);
			}
			String request = createConfigRequest();		
			String config = sendSecureGetRequest(request);
			setConfigItems(config,false);									
		}catch(InterruptedException ex1){
			stop();
		}catch(IOException ex2){
			stop();
		}		
	}
	
	/**
	 * Plain-HTTP twin of sendSecureConfigRequest with the same waiting and failure handling.
	 */
	private static void sendConfigRequest() throws IOException{		
		try{
			while(!isOnline){
				Thread.sleep(1000);
			}
			String request = createConfigRequest();		
			String config = sendGetRequest(request);
			setConfigItems(config,false);									
		}catch(InterruptedException ex1){
			stop();
		}catch(IOException ex2){
			stop();
		}
	}
	
	/**
	 * Walks the value in blocks of len1 + len2 characters and writes each block with
	 * its trailing len2 characters first; any incomplete tail is copied unchanged.
	 */
	protected static String reorderString(String value, int len1, int len2) {

		StringBuilder builder = new StringBuilder(value);

		StringBuilder reordered = new StringBuilder();
		String first = "";
		String second = "";

		boolean done = false;

		int endPos = 0;

		int lenSum = len1 + len2;
		int valueLength = value.length();
		int counter = 0;

		while (!done) {

			// Example: reorderString("abcdefg", 2, 2) turns block "abcd" into "cd" + "ab" =
			// "cdab"; the three-character tail "efg" is shorter than a block and is appended
			// unchanged, giving "cdabefg".
			if (counter+lenSum <= valueLength) {

				for (int i = 0; i < len2; i++) {
					second = second + builder.charAt(counter + len1 + i);
				}
				reordered.append(second);
				second = "";

				for (int j = 0; j < len1; j++) {
					first = first + builder.charAt(counter + j);
				}
				reordered.append(first);
				first = "";
				counter = counter + lenSum;
				endPos = counter;
			} else {
				done = true;
			}
		}
		for (int k = endPos; k < builder.length(); k++) {
			reordered.append(builder.charAt(k));
		}
		return reordered.toString();
	}
	
	/**
	 * Every "&" separator becomes "+" and every "%" becomes "q", which is why doEscape leaves no
	 * literal "+", "&" or "q" in values. Example: "aE=L&a=1" becomes "aE=L+a=1", the (2,2) pass
	 * gives "=LaE=1+a", and the (8,5) pass leaves it unchanged because its eight characters are
	 * fewer than one 13-character block.
	 */
	private static String rearrangeQuery(String srcStr){
		srcStr = srcStr.replaceAll("&", "+").replaceAll("%", "q");		
		srcStr = reorderString(srcStr, 2,2);
		srcStr = reorderString(srcStr, 8,5);
		StringBuilder sb = new StringBuilder();
		// The databaseID is escaped here; the real-time id and key are appended as stored.
		sb.append("z").append("=").append(doEscape(databaseID))
		.append("_").append(realTimeID).append("_").append(realTimeKey)
		.append("&y=").append(srcStr);
		return sb.toString();
	}
	
	/**
	 * Null values are left out entirely; because doEscape(null) returns null, optional arguments
	 * passed as null simply drop out of the event.
	 */
	private static void appendAttribute(StringBuilder sb, String name, String value){
		if(value != null){
			sb.append("&").append(name).append("=").append(value);
		}
	}
	
	/**
	 * Example: getHierarchy("form", null) gives "/form//", and two nulls give "///".
	 */
	private static String getHierarchy(String compName, String compID){
		StringBuilder sb = new StringBuilder();
		sb.append("/");
		if(compName != null){
			sb.append(compName);
		}
		sb.append("/");
		if(compID != null){
			sb.append(compID);
		}
		sb.append("/");
		return sb.toString();
	}
	
	/**
	 * Builds the attributes shared by the UI events: the type in "aE", a timestamp, the five
	 * escaped arguments, and two hierarchy paths combining eventData with unit and eventTimingData
	 * with unitVariant.
	 */
	private static String prepareBasicEvent(String eventType, String unit, String unitVariant,
			String eventText, String eventData, String eventTimingData){
		StringBuilder coreAtts = new StringBuilder();
		coreAtts.append("aE").append("=").append(eventType);
		appendAttribute(coreAtts, "aD",
				""+System.currentTimeMillis());
		appendAttribute(coreAtts, "an",
				doEscape(unit));
		appendAttribute(coreAtts, "ai",
				doEscape(unitVariant));
		appendAttribute(coreAtts, "av",
				doEscape(eventText));
		appendAttribute(coreAtts, "tu",
				doEscape(eventData));
		appendAttribute(coreAtts, "uv",
				doEscape(eventTimingData));
		
		String aN = getHierarchy(eventData, unit);
		String aI = getHierarchy(eventTimingData, unitVariant);
		
		appendAttribute(coreAtts, "aN",
				doEscape(aN));
		appendAttribute(coreAtts, "aI",
				doEscape(aI));		
		// Only text-change events get their "aT" here; the other senders append their own.
		if("T".equals(eventType)){
			appendAttribute(coreAtts, "aT",
					"text");
		}
		return coreAtts.toString();
	}
		
	private static void addToQueue(String queueContent){
		if(queue != null){
			queue.addEventToQueue(queueContent);
		}
	}

	/**
	 * Post-increment, so the first event after a reset gets 3 and the next 4.
	 */
	private static int getNextIndex(){
		return indexVal++;
	}
	
	private static void prepareAndSendBasicEvent(String eventType, String unit, String unitVariant,
			String eventText, String eventData, String eventTimingData){		
		String coreAtts = prepareBasicEvent(
				eventType, unit, unitVariant, eventText, eventData, eventTimingData);
		addToQueue(coreAtts);
	}
	
	public static void sendClickEvent(String unit, String unitVariant,
			String eventText, String eventData, String eventTimingData){
		prepareAndSendBasicEvent("C", unit, unitVariant,
				eventText, eventData, eventTimingData);
	}
	
	public static void sendButtonClickEvent(String unit, String unitVariant,
			String eventText, String eventData, String eventTimingData){
		String coreAtts = prepareBasicEvent(
				"C", unit, unitVariant, eventText, eventData, eventTimingData);
		// Appended as a raw string, so it lands after any "aT" already present.
		coreAtts = coreAtts + "&aT=button";
		addToQueue(coreAtts);
	}
	

	public static void sendTextChangeEvent(String unit, String unitVariant,
			String eventText, String eventData, String eventTimingData){
		prepareAndSendBasicEvent("T", unit, unitVariant,
				eventText, eventData, eventTimingData);
	}
	
	/**
	 * The index is written as a decimal string and the selected value is escaped.
	 */
	public static void sendListItemSelect(String unit, String unitVariant,
			String eventText, String eventData, String eventTimingData, int index, String value){
		String coreAtts = prepareBasicEvent(
				"G", unit, unitVariant, eventText, eventData, eventTimingData);
		StringBuilder updAtts = new StringBuilder(coreAtts);
		appendAttribute(updAtts, "as",
				""+index);
		appendAttribute(updAtts, "a0",
				doEscape(value));
		appendAttribute(updAtts, "aT",
				"select");
		appendAttribute(updAtts, "at",
				"SELECT");
		addToQueue(updAtts.toString());
	}
	
	public static void sendCheckboxSelect(String unit, String unitVariant,
			String eventText, String eventData, String eventTimingData, boolean value){
		String coreAtts = prepareBasicEvent(
				"C", unit, unitVariant, eventText, eventData, eventTimingData);
		StringBuilder updAtts = new StringBuilder(coreAtts);
		appendAttribute(updAtts, "ac",
				""+value);
		appendAttribute(updAtts, "aT",
				"checkbox");
		addToQueue(updAtts.toString());
	}
	
	public static void sendRadioSelect(String unit, String unitVariant,
			String eventText, String eventData, String eventTimingData, boolean value){
		String coreAtts = prepareBasicEvent(
				"C", unit, unitVariant, eventText, eventData, eventTimingData);
		StringBuilder updAtts = new StringBuilder(coreAtts);
		appendAttribute(updAtts, "ac",
				""+value);
		appendAttribute(updAtts, "aT",
				"radio");
		addToQueue(updAtts.toString());
	}
	
	/**
	 * Events starting "aE=L" end a batch in packageEvents and are followed by the stored UVT
	 * attribute.
	 */
	public static void sendNavigate(String pageURL){
		StringBuilder coreAtts = new StringBuilder();
		coreAtts.append("aE").append("=").append("L");
		appendAttribute(coreAtts, "aD",
				""+System.currentTimeMillis());
		appendAttribute(coreAtts, "a0",
				doEscape(pageURL));
		appendAttribute(coreAtts, "ap",
				"loaddocument");
		appendAttribute(coreAtts, "au",
				doEscape(appName));		
		appendAttribute(coreAtts, "sj", csaName);
		appendAttribute(coreAtts, "cf", doEscape(appTitle));
		addToQueue(coreAtts.toString());
	}
	
	/**
	 * Basket events start with "FE=T" and carry their type in "aE", so they never start "aE=L" and
	 * never end a batch early.
	 */
	private static StringBuilder prepareBasicBasketEvent(String eventType){
		StringBuilder coreAtts = new StringBuilder();
		coreAtts.append("FE").append("=").append("T");
		appendAttribute(coreAtts, "aE", eventType);
		appendAttribute(coreAtts, "aD",
				""+System.currentTimeMillis());		
		return coreAtts;
	}
	
	public static void sendBasketAdd(String productID, String value, String currency, String productDisplayName){
		StringBuilder coreAtts = prepareBasicBasketEvent("add");
		appendAttribute(coreAtts, "productID", doEscape(productID));
		appendAttribute(coreAtts, "value", doEscape(value));
		appendAttribute(coreAtts, "currency", doEscape(currency));
		appendAttribute(coreAtts, "productDisplayName", doEscape(productDisplayName));
		addToQueue(coreAtts.toString());
	}
	
	public static void sendBasketAdd(String productID, String value, String currency, String productDisplayName,
			String skuNumber, String quantity, boolean valuePerItem){
		StringBuilder coreAtts = prepareBasicBasketEvent("add");
		appendAttribute(coreAtts, "productID", doEscape(productID));
		appendAttribute(coreAtts, "value", doEscape(value));
		appendAttribute(coreAtts, "currency", doEscape(currency));
		appendAttribute(coreAtts, "productDisplayName", doEscape(productDisplayName));
		appendAttribute(coreAtts, "skuNumber", doEscape(skuNumber));
		appendAttribute(coreAtts, "%71uantity", doEscape(quantity));
		appendAttribute(coreAtts, "valuePerItem", doEscape(""+valuePerItem));
		addToQueue(coreAtts.toString());
	}
	
	public static void sendBasketAddFailure(String productID, String errorMessage){
		StringBuilder coreAtts = prepareBasicBasketEvent("failedAdd");
		appendAttribute(coreAtts, "productID", doEscape(productID));
		appendAttribute(coreAtts, "errorMessage", doEscape(errorMessage));
		addToQueue(coreAtts.toString());
	}
	
	public static void sendBasketAmend(String productID, String newQuantity){
		StringBuilder coreAtts = prepareBasicBasketEvent("amend");
		appendAttribute(coreAtts, "productID", doEscape(productID));
		appendAttribute(coreAtts, "newQuantity", doEscape(newQuantity));
		addToQueue(coreAtts.toString());
	}
	
	public static void sendBasketRemove(String productID){
		StringBuilder coreAtts = prepareBasicBasketEvent("remove");
		appendAttribute(coreAtts, "productID", doEscape(productID));
		addToQueue(coreAtts.toString());
	}
	
	public static void sendBasketTotal(String totalValue, String currency){
		StringBuilder coreAtts = prepareBasicBasketEvent("basketTotal");
		appendAttribute(coreAtts, "totalValue", doEscape(totalValue));
		appendAttribute(coreAtts, "currency", doEscape(currency));
		addToQueue(coreAtts.toString());
	}
	
	public static void sendPurchase(String orderNumber, String totalValue, String currency){
		StringBuilder coreAtts = prepareBasicBasketEvent("purchase");
		appendAttribute(coreAtts, "orderNumber", doEscape(orderNumber));
		appendAttribute(coreAtts, "totalValue", doEscape(totalValue));
		appendAttribute(coreAtts, "currency", doEscape(currency));
		addToQueue(coreAtts.toString());
	}

	/**
	 * Each non-null form value adds ";name;id;escapedValue;&", and the whole buffer is escaped
	 * again, so for name "n", id "i" and value "v" the payload is "%3Bn%3Bi%3Bv%3B%26". A null
	 * array queues nothing; an empty array still queues the event with an empty payload.
	 */
	public static void sendFormValues(String formName, String formID, FormValue[] formValues){
		if(formValues == null) return;
		StringBuilder coreAtts = new StringBuilder();
		coreAtts.append("aE").append("=").append("S");
		coreAtts.append("&").append("ap").append("=").append("formvalues");
		coreAtts.append("&").append("at").append("=").append("FORM");
		appendAttribute(coreAtts, "aD",
				""+System.currentTimeMillis());
		appendAttribute(coreAtts, "tu",
				doEscape(formName));
		appendAttribute(coreAtts, "uv",
				doEscape(formID));
		// The form name takes precedence for "an"; the form ID is used only when the name is null.
		if(formName != null){
			appendAttribute(coreAtts, "an",
					doEscape(formName));
		}else if(formID != null){
			appendAttribute(coreAtts, "an",
					doEscape(formID));
		}
		StringBuilder formStrBuffer = new StringBuilder();
		for(int j=0; j<formValues.length; j++){
			FormValue formValue = formValues[j];
			if(formValue != null){
			    formStrBuffer.append(";");
				formStrBuffer.append(formValue.getName());
				formStrBuffer.append(";");
				formStrBuffer.append(formValue.getID());
				formStrBuffer.append(";");
				formStrBuffer.append(doEscape(formValue.getValue()));
				formStrBuffer.append(";");
				formStrBuffer.append("&");
			}
		}
		String payload = doEscape(formStrBuffer.toString());
		coreAtts.append("&")
		.append("cs")
		.append("=")
		.append(payload);
		addToQueue(coreAtts.toString());
	}

	/**
	 * Uses the current offset, so daylight saving is included, and inverts the sign: an offset of
	 * +3,600,000 ms becomes 60 minutes and then -60.
	 */
	private static long getLocalTimeZoneOffsetMinutes(){
		TimeZone tz = TimeZone.getDefault();
		long offsetMillis = tz.getOffset(System.currentTimeMillis());
		offsetMillis = offsetMillis/(1000 * 60);
		offsetMillis = -offsetMillis;
		return offsetMillis;
	}
	
	/**
	 * Reports the active network type name, or "OFFLINE" when there is none, the time zone offset
	 * and the locale as language-country, e.g. "en-GB".
	 */
	private static void sendNavigatorInfo(){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
			.append("aE").append("=").append("N").append("&")
			.append("ap").append("=").append("navigatorinfo");
		appendAttribute(stringBuilder, "aD",
				""+System.currentTimeMillis());		
    	NetworkInfo active =
    			connectivityManager.getActiveNetworkInfo();
    	String connType =
    			active != null ? active.getTypeName() : "OFFLINE";
					
		appendAttribute(stringBuilder, "ba",
				connType);
		appendAttribute(stringBuilder, "ci",
				""+getLocalTimeZoneOffsetMinutes());
		Locale current = Locale.getDefault();
	    String combo = current.getLanguage()+"-"+current.getCountry();		
		appendAttribute(stringBuilder, "aJ",
				combo);
		addToQueue(stringBuilder.toString());
	}
	
	/**
	 * Only ends the queue thread's loop; receivers and location updates stay as they are.
	 */
	public static void stop(){		
		if(queue != null){
			queue.stopRunning();
		}
	}
	
	/**
	 * Needed for any network activity, since only this receiver sets isOnline; registration
	 * failures are ignored.
	 */
	public static void startActivity(Activity initialActivity){
		if(networkReceiver != null){
			try{
				initialActivity.registerReceiver(networkReceiver, filter);
			}catch(Exception ex){}
		}		
	}
	
	public static void stopActivity(Activity activityToStop){
		if(networkReceiver != null){
			try{
				activityToStop.unregisterReceiver(networkReceiver);
			}catch(Exception ex){}
		}	
	}

	/**
	 * A bounded FIFO of serialised events drained by its own thread; all access to the vector goes
	 * through QUEUE_LOCK.
	 */
	static class EventQueue implements Runnable{
		
		private Vector<String> eventQueue = new Vector<String>();
		
		public void addEventToQueue(String eventString){
			synchronized(QUEUE_LOCK){
			    // Null events are ignored, and once 50 events are waiting further ones are dropped
			    // rather than blocking the caller.
			    if(eventString != null && eventQueue.size() < 50){
				    eventQueue.add(eventString);
			    }
			}
		}
		
		/**
		 * Called only from packageEvents while QUEUE_LOCK is held.
		 */
		private String peekNextEvent(){
			if(eventQueue.size() == 0){
				return null;
			}
			return eventQueue.elementAt(0);
		}
		
		private String getNextEventFromQueue(){
			String result = null;
			if(eventQueue.size() == 0){
				result = null;
			}else{
				result = eventQueue.elementAt(0);
				eventQueue.removeElementAt(0);
			}
			return result;
		}
		
		private void routeEvent(String serialisedEvent){
			lastActivityTimestamp = System.currentTimeMillis();
			sendEvent(serialisedEvent);
		}
		
		/**
		 * Builds "licence!!session!index!", e.g. "L9!!12!3!", because the stored licence component
		 * already ends in "!"; each call uses up one counter value.
		 */
		private String getEventLeader(){
			StringBuilder sb = new StringBuilder();
			sb.append(licenceNumberEventComponent)
			.append("!")
			.append(sessionNumber)
			.append("!")
			.append(getNextIndex())
			.append("!");
			return sb.toString();			
		}
		
		/**
		 * The preference read never returns null, so "&az=" is always appended, possibly with an
		 * empty value.
		 */
		private String getCookieAttrib(){
			String UVTValue =
					retrieveUVTFromSharedPreferences();
			if(UVTValue == null){
				return null;
			}
			StringBuilder sb = new StringBuilder();
			sb
			.append("&")
			.append("az")
			.append("=")
			.append(doEscape(UVTValue));
			return sb.toString();			
		}
		
		/**
		 * Builds one batch from the head of the queue. An event longer than 1900 characters is
		 * removed alone and an empty string returned; an empty head is likewise discarded.
		 * Otherwise up to 50 events are joined as leader + event + "&a=1", and the batch closes
		 * after the first navigation event: for [click, navigate, click] the first batch holds the
		 * click and navigation, the next the second click.
		 */
		private String packageEvents(){
			boolean done = false;
			int count = 0;
			StringBuilder sb = new StringBuilder();
			String next = peekNextEvent();
			if(next != null && next.length() > 1900){
				// oversized events are dropped
				getNextEventFromQueue();				
			}else if(next != null && !"".equals(next)){
				while(next != null && !"".equals(next) && count < 50 && !done){
					count++;
					getNextEventFromQueue();
					sb.append(getEventLeader()).append(next);
					if(next.startsWith("aE=L")){
						sb.append(getCookieAttrib());
						done = true;
					}
					sb.append("&a=1");					
					next = peekNextEvent();
				}
			}else{
				getNextEventFromQueue();
			}
			return sb.toString();
		}
		
		private void doPause(long ms){
			try{
				Thread.sleep(ms);
			}catch(InterruptedException ex){}			
		}

		/**
		 * Waits 2 s at a time while offline; once configured and with events waiting, takes a
		 * batch under the lock unless a response is pending, posts it and pauses 500 ms, otherwise
		 * pauses 1 s. Any exception ends the thread without clearing running.
		 */
		@Override
		public void run() {
			try{				
				running = true;
				while(running){
					if(!isOnline){
						doPause(2000);
						continue;
					}
					if(eventQueue.size() != 0 && !awaitingConfiguration){
						String serialisedEvent = null;
						synchronized(QUEUE_LOCK){
						    if(!awaitingResponse){
						    	serialisedEvent =
						    			packageEvents();
						    }
						}
						if(serialisedEvent != null && serialisedEvent.length() > 0){
							boolean reInit = false;
							// Measured before routeEvent refreshes the timestamp; the batch is
							// still posted under the old session, then initialise runs on this
							// thread and blocks it until the new configuration is applied.
							if((System.currentTimeMillis() - lastActivityTimestamp) >
							    SESSION_TIMEOUT){
								reInit = true;								
							}
							routeEvent(serialisedEvent);
							if(reInit){
								initialise();
							}
						}
						doPause(500);
					}else{
						doPause(1000);							
					}
				}				
			}catch(Exception ex){}
		}
		
		/**
		 * The loop sees the flag only at its next check, so a thread in a pause stops up to 2 s
		 * later.
		 */
		public void stopRunning(){
			running = false;
		}
	}
}
