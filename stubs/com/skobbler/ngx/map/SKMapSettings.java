// Plain stand-in of the map SDK: the settings a map view keeps (display mode, style, camera).
package com.skobbler.ngx.map;

public class SKMapSettings {

	public enum SKMapDisplayMode { MODE_2D, MODE_3D }

	private SKMapDisplayMode mapDisplayMode = SKMapDisplayMode.MODE_2D;
	private SKMapViewStyle mapStyle = null;
	private final SKCameraSettings cameraSettings = new SKCameraSettings();

	public void setMapDisplayMode(SKMapDisplayMode mapDisplayMode) {
		this.mapDisplayMode = mapDisplayMode;
	}

	public void setMapStyle(SKMapViewStyle mapStyle) {
		this.mapStyle = mapStyle;
	}

	public SKCameraSettings getCameraSettings() {
		return cameraSettings;
	}
}
