// Plain stand-in of the map SDK: told about the map view's life cycle and touches.
package com.skobbler.ngx.map;

import android.graphics.Bitmap;

public interface SKMapSurfaceListener {

	void onSurfaceCreated(SKMapViewHolder holder);

	void onActionPan();

	void onActionZoom();

	void onAnnotationSelected(SKAnnotation annotation);

	void onBoundingBoxImageRendered(int status);

	void onCompassSelected();

	void onCurrentPositionSelected();

	void onCustomPOISelected(SKMapCustomPOI customPOI);

	void onDoubleTap(SKScreenPoint point);

	void onGLInitializationError(String message);

	void onScreenshotReady(Bitmap bitmap);

	void onInternationalisationCalled(int status);

	void onInternetConnectionNeeded();

	void onLongPress(SKScreenPoint point);

	void onMapActionDown(SKScreenPoint point);

	void onMapActionUp(SKScreenPoint point);

	void onMapPOISelected(SKMapPOI mapPOI);

	void onMapRegionChangeEnded(SKCoordinateRegion region);

	void onMapRegionChangeStarted(SKCoordinateRegion region);

	void onMapRegionChanged(SKCoordinateRegion region);

	void onObjectSelected(int id);

	void onPOIClusterSelected(SKPOICluster cluster);

	void onRotateMap();

	void onSingleTap(SKScreenPoint point);
}
