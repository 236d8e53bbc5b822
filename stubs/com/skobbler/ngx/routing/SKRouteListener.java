// Plain stand-in of the map SDK: told the outcome of a route calculation.
package com.skobbler.ngx.routing;

public interface SKRouteListener {

	enum SKRoutingErrorCode { MISSING_START, MISSING_DESTINATION }

	void onRouteCalculationCompleted(SKRouteInfo routeInfo);

	void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

	void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer answer);

	void onAllRoutesCompleted();

	void onOnlineRouteComputationHanging(int status);
}
