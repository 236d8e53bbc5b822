/*
 * Holds one travel section of a day (start and end coordinates and times, summed distance and a
 * termination kind) and turns these into display strings. Time and distance texts come from the
 * stored fields through MyFormatter. Address texts come from a reverse geocode of each endpoint,
 * falling back to the raw coordinates. MyRouteTracker fills the fields through the setters.
 */
package fi.caltetra.diary;

import android.util.Log;

import fi.caltetra.arcgis.ArcGisRgcAddress;
import fi.caltetra.arcgis.ArcGisTools;
import fi.caltetra.poi.MyCoordinate;
import fi.caltetra.tools.MyFormatter;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class MySectionOfDay extends MySectionBase {

    enum MY_TERMINATION_TYPE {
        NONE, AUTOSTOP, FULLSTOP, DAY
    }

    private Date starttime = null;
    private Date endtime = null;
    private MyCoordinate cstart = null;
    private MyCoordinate cend = null;
    /**
     * Metres, as summed from segment distances by MyRouteTracker.
     */
    private long traveldistance = 0;

    /**
     * Starts as NONE and changes only through setTermination.
     */
    MY_TERMINATION_TYPE termination = MY_TERMINATION_TYPE.NONE;

    public Date getStarttime() {
        return starttime;
    }

    public void setStarttime(Date starttime) {
        this.starttime = starttime;
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public MyCoordinate getCstart() {
        return cstart;
    }

    public void setCstart(MyCoordinate cstart) {
        this.cstart = cstart;
    }

    public MyCoordinate getCend() {
        return cend;
    }

    public void setCend(MyCoordinate cend) {
        this.cend = cend;
    }

    public long getTraveldistance() {
        return traveldistance;
    }

    public void setTraveldistance(long traveldistance) {
        this.traveldistance = traveldistance;
    }

    public MY_TERMINATION_TYPE getTermination() {
        return termination;
    }

    public void setTermination(MY_TERMINATION_TYPE termination) {
        this.termination = termination;
    }

    @Override
    public String getStartTimeString() {
        String ret = MyFormatter.getTimeOclock(starttime);
        return ret;
    }

    @Override
    public String getEndTimeString() {
        String ret = MyFormatter.getTimeOclock(endtime);
        return ret;
    }

    @Override
    public String getStartAddressString() {
        // Nothing is cached, so every call runs the geocode lookup in getAddress again.
        return cstart == null ? "" : getAddress(cstart.getLat(), cstart.getLon());
    }

    @Override
    public String getEndAddressString() {
        return cend == null ? "" : getAddress(cend.getLat(), cend.getLon());
    }

    @Override
    public String getTravelDistanceString() {
        String ret = MyFormatter.formatDistance((int) traveldistance);
        return ret;
    }

    @Override
    public String getTravelTimeString() {
        String ret;
        if (starttime == null || endtime == null)
            ret = "";
        else {
            // Whole seconds between the two times, narrowed to int for the formatter; for example
            // 09:00:00 to 09:45:30 gives 2730.
            long val = (endtime.getTime() - starttime.getTime()) / 1000;
            ret = MyFormatter.formatTime((int) val);
        }
        return ret;
    }

    @Override
    public int getNormalizedLen() {
        // Duration in whole minutes by integer division; for example 150 000 ms gives 150 s, then
        // 2 minutes. A missing time gives 0.
        return (starttime == null || endtime == null) ? 0 : (int) ((endtime.getTime() - starttime.getTime()) / 1000 / 60);
    }

    /**
     * Calls both address getters, so building this string triggers two geocode lookups.
     */
    public String toString() {
        String ret = "\n";
        ret += "MyRouteTracker Object";
        ret += "\nStart time     : " + getStartTimeString();
        ret += "\nStart address  : " + getStartAddressString();
        ret += "\nEnd time       : " + getEndTimeString();
        ret += "\nEnd address    : " + getEndAddressString();
        ret += "\nTravel distance: " + getTravelDistanceString();
        ret += "\nTravel time    : " + getTravelTimeString();
        return ret;
    }

    public long getTravelTime() // seconds
    {
        return (starttime == null || endtime == null) ? 0 : ((endtime.getTime() - starttime.getTime()) / 1000);
    }

    /**
     * Tries the ArcGIS reverse geocode, and on IOException logs and falls through. The fallback
     * uses Locale.ENGLISH so the decimal separator is always a dot; for example 60.16987, 24.93838
     * becomes "60.1699 24.9384". A non-null result replaces the fallback with the formatted
     * address and the city joined by a space.
     */
    private static String getAddress(double lat, double lon) {
        ArcGisRgcAddress addr = null;
        try {
            addr = ArcGisTools.geocodeReverseSync(lat, lon);
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(MySectionOfDay.class.getName(), "ArcGisTools.geocodeReverseSync failed");
        }
        String ret = String.format(Locale.ENGLISH, "%.4f %.4f", lat, lon);
        if (addr != null) {
            ret = addr.getFormattedAddress() + " " + addr.getCity();
        }
        return ret;
    }
}
