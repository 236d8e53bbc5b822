/*
 * Common display contract for diary entries. The start address defaults to an empty string, and
 * the other texts and the normalized length are left to subclasses.
 */
package fi.caltetra.diary;

public abstract class MySectionBase {

    public abstract String getStartTimeString();

    public abstract String getEndTimeString();

    public abstract String getTravelTimeString();

    public abstract String getTravelDistanceString();

    public String getStartAddressString() {
        return "";
    }

    public abstract String getEndAddressString();

    public abstract int getNormalizedLen();
}
