/*
 * Builds ArcGIS geocode server request URLs, fetches each one as text and parses the JSON with
 * Gson into response types for suggestion, address-candidate, magic-key geocode and reverse
 * geocode lookups. Each public entry point takes a token from ArcGisAuthenticate and calls a
 * private worker, which returns null when ArcGisError reports a token error. On null, the entry
 * point resets the token and tries once more. Reverse lookups first consult the shared
 * ArcGisReverseGeocodingCache and store fresh results there. All network reads go through getText,
 * which blocks until the whole body has arrived.
 */
package fi.caltetra.arcgis;

import com.google.gson.Gson;

import fi.caltetra.childgps.MyApplication;
import fi.caltetra.tools.MyReverseGeocoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class ArcGisTools{
	
	/**
	 * Every query is appended to this base, which the gcServerPath system property can override,
	 * so an override must end with a slash for the endpoint names to join correctly.
	 */
	public static final String gcServerPath = System.getProperty("gcServerPath", "https://geocode.arcgis.com/arcgis/rest/services/World/GeocodeServer/");
	/**
	 * Sent as the distance parameter of suggest and find queries, next to the location.
	 */
	public static final int gcDistance = 20000;
	
	/**
	 * The location is written longitude first, then latitude, and Locale.ENGLISH keeps a dot as
	 * the decimal separator: lat 60.17 and lon 24.94 give location=24.940000,60.170000. The text
	 * is URL-encoded as UTF-8 so spaces and commas survive, and results are limited to the Address
	 * category.
	 */
	private static String getQuerySuggest(String token, double lat, double lon, int dist, String query) throws UnsupportedEncodingException{
	    String pre = "suggest";
	    String enc = URLEncoder.encode(query, "UTF-8");
	    String cat = "&category=Address"; 
	    		String forstorage = "&forStorage=true";
			String str = pre +
	        String.format(Locale.ENGLISH, "?text=%s&location=%f,%f&distance=%d&f=pjson" + cat + "&token=%s" + forstorage,
	            enc, lon, lat, dist, token);
		return gcServerPath + str;    
	}	
	
	/**
	 * Same layout as getQuerySuggest, but against findAddressCandidates, with the text passed as
	 * SingleLine and no category filter.
	 */
	private static String getQueryFind(String token, double lat, double lon, int dist, String query) throws UnsupportedEncodingException{
	    String pre = "findAddressCandidates";
	    String enc = URLEncoder.encode(query, "UTF-8");
	    String forstorage = "&forStorage=true";
			String str = pre +
	        String.format(Locale.ENGLISH, "?SingleLine=%s&location=%f,%f&distance=%d&f=pjson" + "&token=%s" + forstorage,
	            enc, lon, lat, dist, token);
		return gcServerPath + str;    
	}	
	
	/**
	 * Without a magicKey the URL carries only the encoded text and the format, with no token; with
	 * one, it also adds the magicKey and the token.
	 */
	private static String getGeocodeQuery(String token, String query, String magicKey) throws UnsupportedEncodingException{
		 String enc = URLEncoder.encode(query, "UTF-8");
		 String str = String.format("?text=%s&f=pjson", enc);
		 if (magicKey != null){
			String settings = "&magicKey=%s&f=pjson&token=%s&forStorage=true";
			str = String.format("?text=%s" + settings, enc, magicKey, token);
		 }
		 String ssp = "find";
		 return gcServerPath + ssp + str;
	}
	
	/**
	 * Reads the app language from MyApplication on each call; only Swedish adds langCode=SV.
	 */
	private static String getQueryReverseG(String token, double lat, double lon){
	    String pre = "reverseGeocode";
	    String forstorage = "&forStorage=true";
			String str = pre +
	        String.format(Locale.ENGLISH, "?location=%f,%f&f=json" + "&token=%s" + forstorage,
	            lon, lat, token);	
			
			
			MyApplication.MyLanguage language = MyApplication.getInstance().getLanguage();
			if (language == MyApplication.MyLanguage.sv){
				String extra = "&langCode=SV";
				str += extra;
			}
			
		return gcServerPath + str;
	}
	
	/**
	 * Returns null only for a token error, which tells the public overload to reset the token and
	 * retry; any other body is parsed as ArcGisResponseWrapper and flattened to a list.
	 */
	private static List<ArcGisSuggestResponse> geocodeBySuggest(String token, String query, double lat, double lon) throws IOException{
		String strurl = ArcGisTools.getQuerySuggest(token, lat, lon, ArcGisTools.gcDistance, query);
		String result = getText(strurl);
		
		if (ArcGisError.isTokenError(result)){
			return null;
		}
		else{
			Gson gson = new Gson();
			String json = result;
			ArcGisResponseWrapper resp = gson.fromJson(json, ArcGisResponseWrapper.class);
			System.out.println("Objects: " + resp.toString());
			return resp.getResultsAsList();
		}		
	}	
	
	private static ArcGisFindAddressResponse geocodeByFind(String token, double lat, double lon, String query) throws IOException{
		String strurl = ArcGisTools.getQueryFind(token, lat, lon, ArcGisTools.gcDistance, query);
		String result = getText(strurl);
		
		if (ArcGisError.isTokenError(result)){
			return null;
		}
		else{
			Gson gson = new Gson();
			String json = result;
			ArcGisFindAddressResponse resp = gson.fromJson(json, ArcGisFindAddressResponse.class);
			return resp;
		}		
	}	
	
	/**
	 * A null agr yields null without any request; otherwise the name and magic key of agr form the
	 * query.
	 */
	private static ArcGisGeocodeResponse geocode(String token, ArcGisParcelableResult agr) throws IOException{
		if (agr == null){
			return null;
		}
		String query = agr.getName();
		String strurl = ArcGisTools.getGeocodeQuery(token, query, agr.getMagicKey());
		String result = getText(strurl);
		
		if (ArcGisError.isTokenError(result)){
			return null;
		}
		else{
			Gson gson = new Gson();
			String json = result;
			ArcGisGeocodeResponse resp = gson.fromJson(json, ArcGisGeocodeResponse.class);
			return resp;
		}		
	}	
	
	/**
	 * When the server reports no address, builds a placeholder instead of failing: lat 60.17 and
	 * lon 24.94 give the formatted address "60.1700 24.9400", an empty city and addressIsKnown
	 * false, under a createKey key so the public method caches it like a real result.
	 */
	private static ArcGisRgcAddress geocodeReverse(String token, double lat, double lon) throws IOException{
		String strurl = ArcGisTools.getQueryReverseG(token,lat,lon);
		String result = getText(strurl);
		
		if (ArcGisError.isTokenError(result)){
			return null;
		}
		else if (ArcGisError.isNoAddressError(result)){
			String key = ArcGisRgcAddress.createKey(lat, lon);
			ArcGisRgcAddress ret = new ArcGisRgcAddress(lat, lon, key);			
			String name = String.format(Locale.ENGLISH, "%.4f %.4f", lat,lon);
			ret.setFormattedAddress(name);
			ret.setCity("");
			ret.setAddressIsKnown(false);			
			return ret;
		}
		else{
			Gson gson = new Gson();
			String json = result;
			ArcGisReverseGeocodeResponse resp = gson.fromJson(json, ArcGisReverseGeocodeResponse.class);
			ArcGisRgcAddress rgc = ArcGisReverseGeocodingCache.convert(resp, lat, lon);
			return rgc;
		}		
	}
	
	/**
	 * Reads the whole body as UTF-8 and joins the lines with no separator. The reader is closed
	 * even if a read fails, and network errors surface as IOException.
	 */
	public static String getText(String strurl) throws IOException {
		URL url = new URL(strurl);
		BufferedReader in = new BufferedReader(
		new InputStreamReader(url.openStream(),"UTF-8"));

		String inputLine;
		StringBuffer body = new StringBuffer();
		try {
			while ((inputLine = in.readLine()) != null)
				body.append(inputLine);
		} finally {
			in.close();
		}
		return body.toString();
	}	
	
	
	/**
	 * Retries at most once, and the result of the second call is returned as it is, null included.
	 */
	public static List<ArcGisSuggestResponse> geocodeBySuggest(String query,double latitude,double longitude) throws IOException{
		String token = ArcGisAuthenticate.getToken();
		List<ArcGisSuggestResponse> ret = ArcGisTools.geocodeBySuggest(token, query,latitude, longitude);
		if (ret != null){
			return ret;
		}
		else{
			token = ArcGisAuthenticate.reset();
			return ArcGisTools.geocodeBySuggest(token, query, latitude, longitude);
		}
	}
	
	public static ArcGisFindAddressResponse geocodeByFind(double latitude,double longitude,String requestString) throws IOException{
		String token = ArcGisAuthenticate.getToken();
		ArcGisFindAddressResponse ret = ArcGisTools.geocodeByFind(token, latitude, longitude, requestString);
		if (ret != null){
			return ret;
		}
		else{
			token = ArcGisAuthenticate.reset();
			return ArcGisTools.geocodeByFind(token, latitude, longitude, requestString);
		}
	}		
	
	public static ArcGisGeocodeResponse geocode(ArcGisParcelableResult agr) throws IOException{
		String token = ArcGisAuthenticate.getToken();
		ArcGisGeocodeResponse ret = ArcGisTools.geocode(token, agr);
		if (ret != null){
			return ret;
		}
		else{
			token = ArcGisAuthenticate.reset();
			return ArcGisTools.geocode(token, agr);
		}
	}	
	
	/**
	 * A cache hit skips the network. A miss is fetched, then retried once with a reset token, and
	 * cached only when non-null. A null after the retry is returned without touching the cache.
	 */
	public static ArcGisRgcAddress geocodeReverse(double lat, double lon) throws IOException{
		ArcGisRgcAddress result = ArcGisReverseGeocodingCache.getInstance().getAddress(lat, lon);
		if (result == null){
			String token = ArcGisAuthenticate.getToken();
			
			result = ArcGisTools.geocodeReverse(token, lat, lon);
			if (result == null){
				result = ArcGisTools.geocodeReverse(ArcGisAuthenticate.reset(), lat, lon);
			}
			if (result == null){
				return null;
			}
			ArcGisReverseGeocodingCache.getInstance().addAddress(result);
		}
		return result;
	}
	
	/**
	 * Never waits on the network. A cache hit is returned; a miss hands the coordinates to a new
	 * MyReverseGeocoder of type OTHER and returns null at once.
	 */
	public static ArcGisRgcAddress geocodeReverseSync(double lat, double lon) throws IOException{
		ArcGisRgcAddress ret = ArcGisReverseGeocodingCache.getInstance().getAddress(lat, lon);
		if (ret == null){
			MyReverseGeocoder rgc = new MyReverseGeocoder(MyReverseGeocoder.MyReverseGeocoder_TYPE.OTHER);
			rgc.launchRequest(lat,lon);
			return null;
		}
		else{
			return ret;
		}
	}	
}
