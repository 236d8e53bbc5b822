/*
 * Carries one navigation update (an icon path, the next advice's location and distance, and the
 * remaining time and distance to the destination) and flattens it into an Android Parcel so it can
 * be handed between components. writeToParcel and the Parcel constructor form a pair that must
 * agree on field order. The platform rebuilds instances on the receiving side through CREATOR. The
 * remaining members are plain accessors and a debug string.
 */
package fi.caltetra.childgps;

import android.os.Parcel;
import android.os.Parcelable;

public class MyNavigationMessage implements android.os.Parcelable {
    /**
     * Android looks up this exact static field name to unparcel the type. createFromParcel
     * delegates to the Parcel constructor, and newArray returns an array of nulls of the requested
     * size.
     */
    public static final Parcelable.Creator<MyNavigationMessage> CREATOR = new Parcelable.Creator<MyNavigationMessage>() {

        public MyNavigationMessage createFromParcel(Parcel pc) {
            return new MyNavigationMessage(pc);
        }


        public MyNavigationMessage[] newArray(int size) {
            return new MyNavigationMessage[size];
        }
    };

    /**
     * Holds path to navigation icon.
     */
    private String iconpath = null;
    /**
     * Holds distance to next advice's street/road or crossing
     */
    private int distanceToAdvice = 0;
    /**
     * Holds next advice's street/road or crossing
     */
    private String location = null;
    /**
     * Holds the duration to the destination/latest waypoint
     */
    private int secondsToDestination = 0;
    /**
     * Holds the distance to the destination/latest waypoint
     */
    private int distanceToDestination = 0;

    public String getIconpath() {
        return iconpath;
    }

    public void setIconpath(String iconpath) {
        this.iconpath = iconpath;
    }

    public int getDistanceToAdvice() {
        return distanceToAdvice;
    }

    public void setDistanceToAdvice(int distanceToAdvice) {
        this.distanceToAdvice = distanceToAdvice;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getSecondsToDestination() {
        return secondsToDestination;
    }

    public void setSecondsToDestination(int secondsToDestination) {
        this.secondsToDestination = secondsToDestination;
    }

    public int getDistanceToDestination() {
        return distanceToDestination;
    }

    public void setDistanceToDestination(int distanceToDestination) {
        this.distanceToDestination = distanceToDestination;
    }

    public MyNavigationMessage() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them: string, int, string, int, int. A
     * null parcel leaves every field at its default of null strings and zero ints.
     */
    public MyNavigationMessage(Parcel pc) {
        if (pc != null) {
            iconpath = pc.readString();
            distanceToAdvice = pc.readInt();
            location = pc.readString();
            secondsToDestination = pc.readInt();
            distanceToDestination = pc.readInt();
        }
    }

    public MyNavigationMessage(final String iconpath, final int distanceToAdvice, final String location, final int secondsToDestination, final int distanceToDestination) {
        this.iconpath = iconpath;
        this.distanceToAdvice = distanceToAdvice;
        this.location = location;
        this.secondsToDestination = secondsToDestination;
        this.distanceToDestination = distanceToDestination;
    }


    /**
     * Zero means the parcel holds no file descriptors or other special objects.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the wire format. Adding or reordering a field here needs the same change
     * in the Parcel constructor, or every later read shifts and picks up the wrong value. The
     * flags argument is ignored.
     */
    public void writeToParcel(Parcel pc, int flags) {
        pc.writeString(iconpath);
        pc.writeInt(distanceToAdvice);
        pc.writeString(location);
        pc.writeInt(secondsToDestination);
        pc.writeInt(distanceToDestination);
    }


    /**
     * Concatenates the class name, the Object.toString identity and each field, with nothing
     * between one field's value and the next field's label.
     */
    public String toString() {
        String ret = this.getClass().getSimpleName() + " " + super.toString();
        ret += "iconpath = " + iconpath;
        ret += "distance = " + distanceToAdvice;
        ret += "location = " + location;
        ret += "secondsToDestination = " + secondsToDestination;
        ret += "distanceToDestination = " + distanceToDestination;
        return ret;
    }

}
