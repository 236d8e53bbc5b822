/*
 * Static helpers that build display strings for the device model and Android version, and that
 * cache the app's version name. getDeviceModel avoids repeating the maker: manufacturer "Acme"
 * with model "Acme X1" gives "Acme X1", while model "X1" gives "Acme X1". The check is
 * case-sensitive.
 */
package fi.caltetra.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public class OSInfo {

	public static String getDeviceModel() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return model;
		} else {
			return manufacturer + " " + model;
		}
	}

	public static String getAndroidVersion() {
		String releaseNumber = Build.VERSION.RELEASE;

		return "Android/" + releaseNumber;
	}

	public static String getVersionName(PackageManager aPackageManager, String aPackageName) {

		// A failed lookup returns an empty string, which is not treated as cached, so the next
		// call tries the package manager again.
		if (TextUtils.isEmpty(sVersionName)) {
			sVersionName = readVersionName(aPackageManager, aPackageName);
		}

		return sVersionName;
	}

	/**
	 * Package-private cache, null until the first successful getVersionName call fills it.
	 */
	static String sVersionName;

	private static String readVersionName(PackageManager aPackageManager, String aPackageName) {

		try {
			PackageInfo packageInfo = aPackageManager.getPackageInfo(aPackageName, 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException exception) {
			Log.w(OSInfo.class.getName(), "Failed to get version name", exception);
		}
		// Reached only when the package name is unknown to the package manager.
		return "";
	}

}
