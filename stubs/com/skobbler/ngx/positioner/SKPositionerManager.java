// Plain stand-in of the map SDK: keeps the last reported position and passes each one on to the
// navigation.
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.navigation.SKNavigationManager;

public class SKPositionerManager {

	private static SKPositionerManager instance = null;

	private SKPosition currentPosition = null;

	public static synchronized SKPositionerManager getInstance() {
		if (instance == null) {
			instance = new SKPositionerManager();
		}
		return instance;
	}

	public void reportNewGPSPosition(SKPosition position) {
		currentPosition = position;
		SKNavigationManager.getInstance().onPositionReported(position);
	}

	/** The last reported position, or null before the first report. The flag is not used. */
	public SKPosition getCurrentGPSPosition(boolean matched) {
		return currentPosition;
	}
}
