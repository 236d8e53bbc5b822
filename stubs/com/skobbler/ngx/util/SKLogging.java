// Plain stand-in of the map SDK: the library's log, written through android.util.Log.
package com.skobbler.ngx.util;

import android.util.Log;

public class SKLogging {

	private static boolean enabled = false;

	public static void enableLogs(boolean enable) {
		enabled = enable;
	}

	/** The level is an android.util.Log priority, e.g. 3 is Log.DEBUG. */
	public static void writeLog(String tag, String message, int level) {
		if (enabled) {
			Log.println(level, tag, message);
		}
	}
}
