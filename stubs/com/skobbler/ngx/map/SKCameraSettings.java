// Plain stand-in of the map SDK: where on the map view its centre coordinate is placed.
package com.skobbler.ngx.map;

public class SKCameraSettings {

	/** Height fraction of the map view at which the centre coordinate is shown, 0.5 = middle. */
	float center = 0.5f;

	public void setCenter(float center) {
		this.center = center;
	}
}
