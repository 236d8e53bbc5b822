/*
 * Reads ArcGIS JSON error bodies of the form {"error":{"code":…,"message":…,"details":…}} with
 * Gson and classifies them. parseError is the shared entry: it returns null when the text does not
 * parse. For a reply that parses but has no "error" member it returns an object whose error is
 * null. isTokenError and isNoAddressError both build on it.
 */
package fi.caltetra.arcgis;

import android.util.Log;

import com.google.gson.Gson;

public class ArcGisError {

	private TokenError error = null;
	public static class TokenError {
		private int code = 0;
		private String message = null;
		private Object details = null;

		public int getCode() {
			return code;
		}
		public void setCode(int code) {
			this.code = code;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public Object getDetails() {
			return details;
		}
		public void setDetails(Object details) {
			this.details = details;
		}

		@Override
		public String toString() {
			return "TokenError [code=" + code + ", message=" + message
					+ ", details=" + details + "]";
		}

	}

	public static ArcGisError parseError(String text) {

		ArcGisError e = null;
		try {
			final Gson gson = new Gson();
			e = gson.fromJson(text,ArcGisError.class);
			if (e == null)
				e = null;
		} catch (Exception ex) {
			// Any parse failure is swallowed and logged, and null is returned.
			Log.i(ArcGisError.class.getName(), "no errors, carry on");
		}

		return e;
	}


	/**
	 * Returns true if JSON-response text contains Token error
	 * @param text
	 * @return
	 */
	public static boolean isTokenError(String text) {

		ArcGisError err = parseError(text);

		// {"error":{"code":498}} gives true; the same with code 400, a missing error member, or
		// unparsable text gives false.
		return err == null ? false : err.error == null ? false
		: err.error.code == 498 ? true : false;

	}


	/**
	 * Returns true if JSON-response text contains a "no address found" error
	 * @param text
	 * @return
	 */
	public static boolean isNoAddressError(String text) {

		boolean result = false;
		ArcGisError err = parseError(text);

		if (err != null)
			if (err.error != null)
				if (err.error.code == 400)
					if (err.error.details != null) {

						final String msg = "Unable to find address for the specified location";
						// details is declared as Object, so Gson gives a list, map or string; its
						// toString text is searched for the message.
						if (err.error.details.toString().contains(msg))
							result = true;
					}

		return result;

	}

	@Override
	public String toString() {
		return super.toString();
	}

}
