// Plain stand-in of the map SDK: receives the device's location fixes.
package com.skobbler.ngx.positioner;

public interface SKCurrentPositionListener {

	void onCurrentPositionUpdate(SKPosition currentPosition);
}
