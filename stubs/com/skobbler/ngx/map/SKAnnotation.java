// Plain stand-in of the map SDK: a marker at a coordinate, kept by the map view under its id.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {

	final int id;
	int annotationType;
	SKCoordinate location;
	int minimumZoomLevel;
	SKAnnotationView annotationView;

	public SKAnnotation(int id) {
		this.id = id;
	}

	public void setAnnotationType(int annotationType) {
		this.annotationType = annotationType;
	}

	public void setLocation(SKCoordinate location) {
		this.location = location;
	}

	public void setMininumZoomLevel(int minimumZoomLevel) {
		this.minimumZoomLevel = minimumZoomLevel;
	}

	public void setAnnotationView(SKAnnotationView annotationView) {
		this.annotationView = annotationView;
	}
}
