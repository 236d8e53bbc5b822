package fi.caltetra.activity.profile.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the account server: register, sign in and password reset. Each call posts a JSON
 * object and keeps the HTTP status; a status other than 200 comes with {"error": text}. A failed
 * call that never got a status is wrapped with the exception constructor.
 */
public class MyProfileSignIn {

	/**
	 * Server bases, each overridable by the system property of the same name.
	 */
	private static final String SERVER_BASE = System.getProperty("SERVER_BASE", "https://profile.example/api/");
	private static final String TEST_SERVER_BASE = System.getProperty("TEST_SERVER_BASE", "https://profile-test.example/api/");

	private static final int HTTP_OK = 200;

	private String email = null;
	private String password = null;
	private int httpResult = 0;
	private String errorMessage = null;
	private Exception exception = null;

	private MyProfileSignIn(String email, String password, int httpResult, String errorMessage) {
		this.email = email;
		this.password = password;
		this.httpResult = httpResult;
		this.errorMessage = errorMessage;
	}

	/**
	 * Result of a call that failed with e before a status was received. Its http result is 0.
	 */
	public MyProfileSignIn(String email, String password, Exception e) {
		this.email = email;
		this.password = password;
		this.exception = e;
	}

	public static MyProfileSignIn signIn(String email, String password, boolean test) throws IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("email", email);
		json.put("password", password);
		return post(getBase(test) + "login", json, email, password);
	}

	public static MyProfileSignIn createNewUser(String email, String password, boolean test) throws IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("email", email);
		json.put("password", password);
		return post(getBase(test) + "users", json, email, password);
	}

	public static MyProfileSignIn resetPassword(String email, boolean test) throws IOException, JSONException {
		JSONObject json = new JSONObject();
		json.put("email", email);
		return post(getBase(test) + "password_reset", json, email, "");
	}

	private static String getBase(boolean test) {
		return test ? TEST_SERVER_BASE : SERVER_BASE;
	}

	private static MyProfileSignIn post(String strurl, JSONObject json, String email, String password) throws IOException, JSONException {
		URL url = new URL(strurl);
		HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
		try {
			urlcon.setRequestMethod("POST");
			urlcon.setDoOutput(true);
			urlcon.setUseCaches(false);
			urlcon.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			urlcon.setRequestProperty("Accept", "application/json");

			OutputStream out = urlcon.getOutputStream();
			try {
				out.write(json.toString().getBytes("UTF-8"));
				out.flush();
			} finally {
				out.close();
			}

			int status = urlcon.getResponseCode();
			String error = null;
			// Only a failed call has a body the client reads: its "error" text.
			if (status != HTTP_OK) {
				String text = readText(urlcon.getErrorStream());
				if (text.length() != 0)
					error = new JSONObject(text).optString("error", null);
			}
			return new MyProfileSignIn(email, password, status, error);
		} finally {
			urlcon.disconnect();
		}
	}

	/**
	 * A null stream, as a reply without a body gives, reads as an empty string.
	 */
	private static String readText(InputStream inputStream) throws IOException {
		StringBuilder body = new StringBuilder();
		if (inputStream != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			try {
				String inputLine;
				while ((inputLine = in.readLine()) != null)
					body.append(inputLine);
			} finally {
				in.close();
			}
		}
		return body.toString();
	}

	public boolean isSignedIn() {
		return exception == null && httpResult == HTTP_OK;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public int getHttpResult() {
		return httpResult;
	}

	/**
	 * The server's error text, or the message of the exception the call failed with.
	 */
	public String getErrorMessage(Context context) {
		if (exception != null)
			return exception.getMessage();
		return errorMessage;
	}

	/**
	 * The password is left out, since the result is logged.
	 */
	@Override
	public String toString() {
		return "MyProfileSignIn [email=" + email + ", httpResult=" + httpResult
				+ ", errorMessage=" + errorMessage + ", exception=" + exception
				+ "]";
	}

}
