/*
 * Summarises one day as a single entry. Its label is the day's date label and its distance is the
 * sum of that day's section distances. The time and address texts are empty.
 */
package fi.caltetra.diary;

import fi.caltetra.diary.domain.Day;
import fi.caltetra.tools.MyFormatter;

import java.util.List;

public class MySectionOfMonth extends MySectionBase {

    private Day day;
    /**
     * Stays null when no sections are given, so a day without data can be told apart from one with
     * zero distance. The display text shows 0 in both cases.
     */
    private Long traveldistance = null;

    public MySectionOfMonth(Day d, List<MySectionOfDay> daysections) {
        super();
        day = d;
        calculateDistance(daysections);
    }

    public Day getDay() {
        return day;
    }

    public Long getTravelDistance() {
        return traveldistance;
    }

    private void calculateDistance(List<MySectionOfDay> sections) {
        if (sections == null || sections.size() == 0)
            return;

        traveldistance = 0L;
        for (MySectionOfDay msd : sections)
            traveldistance += msd.getTraveldistance();
    }

    @Override
    public String getStartTimeString() {
        return "";
    }

    @Override
    public String getEndTimeString() {
        String ret = day.getDateLabel();
        return ret;
    }

    @Override
    public int getNormalizedLen() {
        return 0;
    }

    @Override
    public String getTravelTimeString() {
        return "";
    }

    @Override
    public String getTravelDistanceString() {
        // Unboxes to long, then narrows to int for the formatter.
        int val = traveldistance == null ? 0 : (int) (long) traveldistance;
        String ret = MyFormatter.formatDistance(val);
        return ret;
    }

    @Override
    public String getEndAddressString() {
        return "";
    }

    @Override
    public String toString() {
        return "MySectionOfMonth [day=" + day + ", traveldistance=" + traveldistance + "]";
    }
}
