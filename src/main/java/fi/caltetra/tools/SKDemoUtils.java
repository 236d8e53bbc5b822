package fi.caltetra.tools;

import android.app.Activity;
import android.util.Log;

import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;

import fi.caltetra.childgps.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Readies the map library for an activity. Activities call this first in onCreate, before any map
 * view is inflated, so it may run many times: the map resources folder is prepared on every call,
 * and the library is initialised only once.
 */
public class SKDemoUtils {

	/** A style with no rules of its own, written when the folder has no style file yet. */
	private static final String EMPTY_STYLE = "{}";

	/**
	 * Prepares MyApplication.getMapResourcesDirPath(): the day and night style folders with their
	 * style files (read in MyActivityMain.setMapMode) and Advisor/Languages (used by
	 * MyApplication.initSkobblerLanguage). An activity that is an SKMapsInitializationListener is
	 * told when the library has been initialised.
	 */
	public static void initializeLibrary(Activity activity) {
		String mapResourcesDirPath = MyApplication.getInstance().getMapResourcesDirPath();
		prepareMapResources(mapResourcesDirPath);

		SKMaps maps = SKMaps.getInstance();
		if (!maps.isInitialized()) {
			SKMapsInitializationListener listener = null;
			if (activity instanceof SKMapsInitializationListener) {
				listener = (SKMapsInitializationListener) activity;
			}
			maps.initialize(mapResourcesDirPath, listener);
		}
	}

	private static void prepareMapResources(String mapResourcesDirPath) {
		File languages = new File(mapResourcesDirPath + "Advisor/Languages");
		if (!languages.exists()) {
			languages.mkdirs();
		}
		prepareStyle(mapResourcesDirPath + "daystyle/", "daystyle.json");
		prepareStyle(mapResourcesDirPath + "nightstyle/", "nightstyle.json");
	}

	/** An existing style file is left as it is. */
	private static void prepareStyle(String folderPath, String styleFileName) {
		File folder = new File(folderPath);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File style = new File(folder, styleFileName);
		if (!style.exists()) {
			OutputStream out = null;
			try {
				out = new FileOutputStream(style);
				out.write(EMPTY_STYLE.getBytes("UTF-8"));
			} catch (IOException e) {
				Log.w(SKDemoUtils.class.getName(), "Could not write map style " + style.getPath(), e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						Log.w(SKDemoUtils.class.getName(), e);
					}
				}
			}
		}
	}
}
