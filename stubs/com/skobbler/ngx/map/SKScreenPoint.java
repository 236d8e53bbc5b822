// Plain stand-in of the map SDK: a point on the map view, in pixels.
package com.skobbler.ngx.map;

public class SKScreenPoint {

	private float x;
	private float y;

	public SKScreenPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
