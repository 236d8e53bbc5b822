// Plain stand-in of the map SDK: the street colours (RGBA, 0..1) of a visual advice image.
package com.skobbler.ngx.navigation;

public class SKVisualAdviceColor {

	private float[] allowedStreetColor = null;
	private float[] forbiddenStreetColor = null;
	private float[] routeStreetColor = null;

	public void setAllowedStreetColor(float[] allowedStreetColor) {
		this.allowedStreetColor = allowedStreetColor;
	}

	public void setForbiddenStreetColor(float[] forbiddenStreetColor) {
		this.forbiddenStreetColor = forbiddenStreetColor;
	}

	public void setRouteStreetColor(float[] routeStreetColor) {
		this.routeStreetColor = routeStreetColor;
	}
}
