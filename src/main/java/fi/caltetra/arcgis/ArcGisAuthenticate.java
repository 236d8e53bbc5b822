/*
 * Fetches and keeps one ArcGIS OAuth access token using the client-credentials grant. getToken
 * calls factory only when no instance is held. factory builds the token URL from server and the
 * two client fields, downloads the reply with ArcGisTools.getText, and lets Gson fill a new
 * instance from the JSON fields access_token and expires_in. reset drops the held instance, so the
 * following getToken requests a new token. getToken never looks at expires_in.
 */
package fi.caltetra.arcgis;

import com.google.gson.Gson;

import java.io.IOException;

public class ArcGisAuthenticate {

	public static final String client_id = "YOUR_CLIENT_ID";
	public static final String client_credentials = "YOUR_CLIENT_SECRET";
	/**
	 * Can be overridden with the JVM system property "server"; the query string from factory is
	 * appended directly to it.
	 */
	static final String server = System.getProperty("server", "https://www.arcgis.com/sharing/oauth2/token/");

	private String access_token = null;
	private int expires_in = 0;

	private static ArcGisAuthenticate instance = null;

	private ArcGisAuthenticate() {
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	@Override
	public String toString() {
		return "ArcGisAuthenticate [client_id=" + client_id
				+ ", client_credentials=" + client_credentials
				+ ", access_token=" + access_token + ", expires_in="
				+ expires_in + "]";
	}

	private static void factory() throws IOException {

		// f=json asks for a JSON reply whose field names match this class's instance fields.
		String path = "?client_id=%s&grant_type=client_credentials&client_secret=%s&f=json";
		path = String.format(path, client_id, client_credentials);
		String strurl = server + path;

		final String text = ArcGisTools.getText(strurl);

		final Gson gson = new Gson();
		// Gson skips static fields, so only access_token and expires_in are read from the reply.
		final ArcGisAuthenticate me = gson.fromJson(text,
				ArcGisAuthenticate.class);
		instance = me;
	}

	public synchronized static String reset() throws IOException {
		instance = null;
		return getToken();
	}

	public synchronized static String getToken() throws IOException {
		if (instance == null)
			factory();

		// instance can still be null here if Gson produced nothing from the downloaded text.
		return instance == null ? null : instance.access_token;
	}

}
