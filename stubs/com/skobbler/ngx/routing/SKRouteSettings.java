// Plain stand-in of the map SDK: what a route calculation is asked for.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

public class SKRouteSettings {

	public enum SKRouteMode { CAR_FASTEST, CAR_SHORTEST }

	SKCoordinate startCoordinate = null;
	SKCoordinate destinationCoordinate = null;
	/**
	 * Ignored by this stub, which gives one route; the SDK can return several.
	 */
	int maximumReturnedRoutes = 1;
	SKRouteMode routeMode = SKRouteMode.CAR_FASTEST;
	boolean routeExposed = false;

	public void setStartCoordinate(SKCoordinate startCoordinate) {
		this.startCoordinate = startCoordinate;
	}

	public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
		this.destinationCoordinate = destinationCoordinate;
	}

	public void setMaximumReturnedRoutes(int maximumReturnedRoutes) {
		this.maximumReturnedRoutes = maximumReturnedRoutes;
	}

	public void setRouteMode(SKRouteMode routeMode) {
		this.routeMode = routeMode;
	}

	public void setRouteExposed(boolean routeExposed) {
		this.routeExposed = routeExposed;
	}
}
