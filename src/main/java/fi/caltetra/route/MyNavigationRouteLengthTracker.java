/*
 * Accumulates the length of a route from positions fed to onLocationChanged, counting only fixes
 * with horizontal accuracy under 15 m that lie at least 20 m from the last accepted fix. The first
 * accurate fix becomes both the start and the anchor. Each later accepted fix adds its distance,
 * becomes the new anchor, resets the movement clock and is appended to coordinates. Rejected fixes
 * change no state and only log.
 */
package fi.caltetra.route;

import android.util.Log;

import com.skobbler.ngx.positioner.SKPosition;

import fi.caltetra.childgps.MyApplication;
import fi.caltetra.poi.MyCoordinate;

import java.util.ArrayList;
import java.util.List;

public class MyNavigationRouteLengthTracker {
	
    /**
     * Milliseconds without an accepted movement after which the logs report auto stop; 300000 ms
     * is five minutes.
     */
    private static final long AUTO_STOP_DELAY = 300000; // 5 mins
    private static final double MINIMUM_DISTANCE = 20;  // 20 meters
    private static final float MINIMUM_ACCURACY = 15;   // 15 meters
    
    private SKPosition mStartLocation = null;           // First location
    private SKPosition mCurrentLocation = null;         // Currently tracked location
    private int mNumberOfWayPointsOnRoute = 0;          // Waypoint counter
    private float mCurrentRouteLength = 0;              // Accumulated route length
    /**
     * Wall-clock time of the last accepted fix; while it is still 0, the elapsed time is the whole
     * epoch offset, so the delay counts as passed.
     */
    private long mLastMovementTime = 0;
    
    
    /**
     * Accepted fixes after the first, in arrival order, named index_0, index_1 and so on.
     */
    List<MyCoordinate> coordinates = null;
    
    //constructor
    public MyNavigationRouteLengthTracker() {
    	coordinates = new ArrayList<>();
    }
	
    /**
     * onLocationChanged is called every time a new GPS location is received and is called with a new
     * location.
     * 
     * @param	location the new position
     *
     */	 
    public void onLocationChanged(SKPosition location) {
    	if(location==null) {
    		return;
    	}
    	long currentTime = System.currentTimeMillis();
    	// Example: 60 s after the last accepted fix, dTime is 60000 and secondsToAutoStop is
    	// (300000 - 60000) / 1000 = 240; it goes negative once the delay has passed.
    	long dTime = currentTime - mLastMovementTime;
    	long secondsToAutoStop = (AUTO_STOP_DELAY - dTime)/1000;

    	// An inaccurate fix after the delay, including any that arrives before the first accepted
    	// fix, is dropped without a log.
    	if (!isAccurateEnough(location) && autoStopDelayPassed(dTime)) {
    	} else {
    		if (!isAccurateEnough(location)) {
    			String msg = "Location is not accurate enough: " + location.getHorizontalAccuracy() + " Time to autostop: " + secondsToAutoStop;
    			Log.d(this.getClass().getName(), msg);
    		} else if(isFirstLocation()) {
    			String msg = "First location detected: " + location.getCoordinate().getLatitude() + ", " + location.getCoordinate().getLongitude();
    			Log.d(this.getClass().getName(), msg);
    			mCurrentLocation = location;
    			mStartLocation = location;
    			mNumberOfWayPointsOnRoute++;
    			mLastMovementTime = System.currentTimeMillis();
    		} else {
    			// Distance is measured from the last accepted fix, not the last received one, so
    			// slow drift adds up: a fix 12 m away is rejected, and a later one 21 m from the
    			// same anchor adds 21 m. A result of Double.MAX_VALUE leaves all state unchanged.
    			double distance = MyApplication.distanceBetweenCoordinates(mCurrentLocation.getCoordinate(),location.getCoordinate());
    			
    			if (distance != Double.MAX_VALUE) {
	    			if (!exceedsMinimumDistance(distance) && autoStopDelayPassed(dTime)) {
	    				String msg = "Locations are too close to each other. Auto stop will start..";
	    				Log.d(this.getClass().getName(), msg);
	    			}else if(!exceedsMinimumDistance(distance)) {
	    				String msg = "Locations are too close to each other. Time to autostop: " +secondsToAutoStop;
	    				Log.d(this.getClass().getName(), msg);
	    			}else {
	    				mLastMovementTime = System.currentTimeMillis();
	    				MyCoordinate myc = new MyCoordinate();
	    				myc.setLat(location.getCoordinate().getLatitude());
	    				myc.setLon(location.getCoordinate().getLongitude());
	    				myc.setTime(mLastMovementTime);
	    				myc.setName("index_"+coordinates.size());
	    				coordinates.add(myc);
	    				mCurrentRouteLength += distance;
	    				mCurrentLocation = location;
	    				mNumberOfWayPointsOnRoute++;
	    			}
    			}
    		} 
    	}
    	
	}

    private boolean isAccurateEnough(SKPosition location) {
    	double accuracy = location.getHorizontalAccuracy();
        // A reported accuracy of exactly 0 is rejected, along with anything of 15 m or more.
        return accuracy != 0 && accuracy < MINIMUM_ACCURACY;
    }
    
    private boolean isFirstLocation() {
        return mStartLocation == null;
    }
    
    private boolean autoStopDelayPassed(long dTime) {
        return dTime > AUTO_STOP_DELAY;
    }
    
    private boolean exceedsMinimumDistance(double distance) {
        return distance >= MINIMUM_DISTANCE;
    }
    
    public float getmCurrentRouteLength() {
        return mCurrentRouteLength;
    }
    
    public int getmNumberOfWayPointsOnRoute() {
        return mNumberOfWayPointsOnRoute;
    }
	
}
