// Plain stand-in of the map SDK: the result of a route calculation, a straight line from start to
// destination with its length in metres and the time it takes in seconds.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKRouteInfo {

	final SKCoordinate start;
	final SKCoordinate destination;
	final SKRouteSettings.SKRouteMode routeMode;
	final int distance;
	final int time;

	SKRouteInfo(SKCoordinate start, SKCoordinate destination, SKRouteSettings.SKRouteMode routeMode, int distance, int time) {
		this.start = start;
		this.destination = destination;
		this.routeMode = routeMode;
		this.distance = distance;
		this.time = time;
	}

	@Override
	public String toString() {
		return "SKRouteInfo [start=" + start + ", destination=" + destination + ", mode=" + routeMode
				+ ", distance=" + distance + " m, time=" + time + " s]";
	}
}
