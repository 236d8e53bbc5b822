// Plain stand-in of the map SDK: a location fix, its coordinate and horizontal accuracy in metres
// (0 when the fix has no accuracy).
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.SKCoordinate;

public class SKPosition {

	private final SKCoordinate coordinate;
	private final double horizontalAccuracy;

	public SKPosition(SKCoordinate coordinate, double horizontalAccuracy) {
		this.coordinate = coordinate;
		this.horizontalAccuracy = horizontalAccuracy;
	}

	public SKCoordinate getCoordinate() {
		return coordinate;
	}

	public double getHorizontalAccuracy() {
		return horizontalAccuracy;
	}
}
