/*
 * Records a route as timestamped coordinates and later splits one day's points into travel
 * sections. updateLocation filters each incoming position by accuracy and by distance from the
 * last accepted point before inserting it into the store. The store is a database or an in-memory
 * DbList, chosen at construction. exportTimeLine reads a day's points back, and parseSections cuts
 * them wherever consecutive points are more than five minutes apart. Each run of two or more
 * points becomes a MySectionOfDay with its endpoints, times and summed distance.
 */
package fi.caltetra.diary;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.positioner.SKPosition;

import fi.caltetra.diary.db.DbIf;
import fi.caltetra.diary.db.DbList;
import fi.caltetra.diary.db.DbTool;
import fi.caltetra.diary.domain.Day;
import fi.caltetra.poi.MyCoordinate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyRouteTracker {

    private static final long AUTO_STOP_DELAY = 300000; // 5 min after automatic pause
    private static final float MINIMUM_DISTANCE = 20; // meters
    private static final float MINIMUM_ACCURACY = 15; // meters

    /**
     * Last point accepted by updateLocation in this instance. It starts null and is never loaded
     * from the store, so the first accurate fix after construction is always stored.
     */
    MyCoordinate latest = null;
    private DbIf db_coords = null;

    public MyRouteTracker(final Context ctx, boolean realDB) {
        if (realDB) db_coords = DbTool.createCoordinateDatabase(ctx);
        else
            db_coords = new DbList();
    }

    /**
     * Only the in-memory DbList backend accepts a replacement list. With the database backend this
     * logs an error and changes nothing.
     */
    public void setCoordinates(List<MyCoordinate> list) {
        if (db_coords instanceof DbList) {
            DbList db = (DbList) db_coords;
            db.setCoordinates(list);
        } else {
            Log.e(getClass().getName(), "setCoordinates can't be used on DbTool");
        }
    }

    /**
     * Returns metres from Location.distanceBetween, or Double.MAX_VALUE when either argument is
     * null.
     */
    public static double distanceBetweenCoordinates(MyCoordinate c1, SKCoordinate c2) {
        double ret = Double.MAX_VALUE;
        if (c1 != null && c2 != null) {
            double lon1 = c1.getLon(), lat1 = c1.getLat();
            double lon2 = c2.getLongitude(), lat2 = c2.getLatitude();
            float[] results = new float[5];
            Location.distanceBetween(lat1, lon1, lat2, lon2, results);
            ret = results[0];
        }
        return ret;
    }

    /**
     * Same calculation between two stored coordinates, truncated to whole metres, with
     * Long.MAX_VALUE when either is null.
     */
    public static long distanceBetweenCoordinates(MyCoordinate c1, MyCoordinate c2) {
        long ret = Long.MAX_VALUE;
        if (c1 != null && c2 != null) {
            double lon1 = c1.getLon(), lat1 = c1.getLat();
            double lon2 = c2.getLon(), lat2 = c2.getLat();
            float[] results = new float[5];
            Location.distanceBetween(lat1, lon1, lat2, lon2, results);
            ret = (long) results[0];
        }
        return ret;
    }

    public void updateLocation(final SKPosition location) {
        Date d = new Date();
        updateLocation(location, d);
    }

    /**
     * A position is stored only when it has a coordinate, an accuracy that is nonzero and under 15
     * m, and it is either the first accepted point or at least 20 m from the previous one. The
     * given date becomes the point's timestamp, which later drives the five-minute split.
     */
    public void updateLocation(final SKPosition location, Date d) {
        if (location != null && location.getCoordinate() != null) {
            final SKCoordinate newc = location.getCoordinate();
            if (isAccurateEnough(location)) {
                MyCoordinate latest = getLatestCoordinate();
                if (isValidCoordinateBasedOnDistanceChange(latest, newc)) {
                    MyCoordinate myc = new MyCoordinate();
                    myc.setLat(newc.getLatitude());
                    myc.setLon(newc.getLongitude());
                    myc.setTime(d);
                    myc.setName("");
                    db_coords.insertCoordinate(myc);
                    this.latest = myc;
                }
            }
        }
    }

    public List<MySectionOfDay> exportTimeLine(Day d) {
        List<MyCoordinate> clonelist = db_coords.getCoordinates(d);
        // A null result from the store becomes an empty list, so callers always receive a list.
        if (clonelist == null) {
            return new ArrayList<MySectionOfDay>();
        }

        return parseSections(clonelist);
    }

    private boolean isValidCoordinateBasedOnDistanceChange(final MyCoordinate current, final SKCoordinate newc) {
        boolean valid = false;
        if (newc != null) {
            if (current == null) {
                valid = true;
            } else if (distanceBetweenCoordinates(current, newc) >= MINIMUM_DISTANCE)
                valid = true;
        }
        return valid;
    }

    /**
     * Zero accuracy is rejected, along with anything 15 m or worse; for example 12.5 passes and
     * 15.0 fails.
     */
    private boolean isAccurateEnough(SKPosition location) {
        double acc = location.getHorizontalAccuracy();
        return acc != 0 && acc < MINIMUM_ACCURACY;
    }

    private MyCoordinate getLatestCoordinate() {
        return latest;
    }

    /**
     * Returns the exclusive end index of the run beginning at startindex. That is the first point
     * more than 300 000 ms after its predecessor, or list.size() if no such gap exists, and
     * startindex + 1 when only one point remains. Example with times 0, 60, 120, 600 and 660 s:
     * starting from 0, the 480 s gap stops the run at index 3; starting from 3, the run reaches 5.
     */
    private static int parseSection(List<MyCoordinate> list, int startindex) {
        int ret = startindex;
        if ((list.size() - startindex) == 1)
            ret++;
        else {
            MyCoordinate prevc = list.get(ret);
            ret++;
            int e = list.size();
            int start = ret;
            ret = list.size();

            for (int i = start; i < e; i++) {
                MyCoordinate c = list.get(i);
                // calculate time difference between points
                if ((c.getTime().getTime() - prevc.getTime().getTime()) > MyRouteTracker.AUTO_STOP_DELAY) {
                    ret = i;
                    break;
                }
                prevc = c;
            }
        }
        return ret;
    }

    /**
     * Sums segment distances over the inclusive range start..end, so a single-point range gives 0.
     */
    private static long distanceBetweenRange(List<MyCoordinate> list, int start, int end) {
        long ret = 0;
        MyCoordinate prev = list.get(start);
        MyCoordinate c;
        for (int i = (start + 1); i <= end; i++) {
            c = list.get(i);
            ret += distanceBetweenCoordinates(prev, c);
            prev = c;
        }
        return ret;
    }

    /**
     * A lone point yields no section: either it is the last point, or a gap follows it at once.
     * Every section therefore spans at least two points, and its distance covers indexes i through
     * iend - 1.
     */
    private static List<MySectionOfDay> parseSections(List<MyCoordinate> list) {
        List<MySectionOfDay> ret = new ArrayList<MySectionOfDay>();

        if (list == null)
            ret = null;
        else {
            int i = 0, e = list.size();
            while (i < e) {
                int iend = parseSection(list, i);
                if ((iend - i) == 1) {
                    i = iend; // OK - found only 1 point, not valid time range
                    continue;
                }
                MyCoordinate c1 = list.get(i), c2 = list.get(iend - 1);
                MySectionOfDay s = new MySectionOfDay();
                s.setCstart(c1);
                s.setCend(c2);
                s.setStarttime(c1.getTime());
                s.setEndtime(c2.getTime());
                s.setTraveldistance(distanceBetweenRange(list, i, (iend - 1)));
                ret.add(s);
                i = iend;
            }
        }
        return ret;
    }
}
