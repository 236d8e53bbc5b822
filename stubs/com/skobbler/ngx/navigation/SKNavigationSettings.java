// Plain stand-in of the map SDK: how a navigation is run.
package com.skobbler.ngx.navigation;

public class SKNavigationSettings {

	public enum SKNavigationMode { CAR, DISABLED }

	/** Only REAL is run: positions come from the device. */
	public enum SKNavigationType { REAL, SIMULATION }

	SKNavigationType navigationType = SKNavigationType.REAL;
	SKNavigationMode navigationMode = SKNavigationMode.CAR;

	public void setNavigationType(SKNavigationType navigationType) {
		this.navigationType = navigationType;
	}

	public void setNavigationMode(SKNavigationMode navigationMode) {
		this.navigationMode = navigationMode;
	}
}
