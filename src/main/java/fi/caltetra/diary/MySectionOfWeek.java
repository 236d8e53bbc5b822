/*
 * Summarises a set of day sections under one day's date label and keeps only their total distance.
 * The time and address texts are empty and the length is zero.
 */
package fi.caltetra.diary;

import fi.caltetra.diary.domain.Day;
import fi.caltetra.tools.MyFormatter;

import java.util.List;

public class MySectionOfWeek extends MySectionBase {

    Day day;
    /**
     * Null until a non-empty section list is summed. getTravelDistanceString shows 0 either way.
     */
    Long traveldistance = null;

    public MySectionOfWeek(Day d, List<MySectionOfDay> daysections) {
        super();
        day = d;
        calculateDistance(daysections);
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
        // For example, sections of 350 and 1250 give a total of 1600, which is passed to the
        // formatter.
        int val = traveldistance == null ? 0 : (int) (long) traveldistance;
        String ret = MyFormatter.formatDistance(val);
        return ret;
    }

    @Override
    public String getEndAddressString() {
        return "";
    }
}
