// Plain stand-in of the map SDK: the state of a navigation at one position. On the straight-line
// route the only advice is the destination, so the distance to advice is the distance to destination.
package com.skobbler.ngx.navigation;

public class SKNavigationState {

	/** Kind of street; the plain navigation knows no streets and reports none. */
	public enum SKStreetType { }

	private final int distanceToDestination;
	private final int timeToDestination;

	SKNavigationState(int distanceToDestination, int timeToDestination) {
		this.distanceToDestination = distanceToDestination;
		this.timeToDestination = timeToDestination;
	}

	/** No street names are known, so this is empty. */
	public String getCurrentAdviceCurrentStreetName() {
		return "";
	}

	/** Metres. */
	public int getCurrentAdviceDistanceToAdvice() {
		return distanceToDestination;
	}

	/** Seconds. */
	public int getCurrentAdviceTimeToDestination() {
		return timeToDestination;
	}

	/** Metres. */
	public int getCurrentAdviceDistanceToDestination() {
		return distanceToDestination;
	}

	/** The straight line has no crossings. */
	public SKCrossingDescriptor getFirstCrossingDescriptor() {
		return null;
	}

	@Override
	public String toString() {
		return "SKNavigationState [distanceToDestination=" + distanceToDestination + " m, timeToDestination="
				+ timeToDestination + " s]";
	}
}
