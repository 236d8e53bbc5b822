/*
 * Combines a list of MySectionOfMonth entries into one entry: it takes the first entry's day and
 * adds up every entry's distance. Its texts are that day's week label and a range running from the
 * day's date label to the date label of new Day(day, 6).
 */
package fi.caltetra.diary;

import fi.caltetra.diary.domain.Day;
import fi.caltetra.tools.MyFormatter;

import java.util.List;

public class MySectionOfMonth2 extends MySectionBase {

    private Day day;
    private Long traveldistance = null;

    /**
     * The list must be non-empty, because the day is read from its first element before anything
     * else.
     */
    public MySectionOfMonth2(final List<MySectionOfMonth> list) {
        super();
        day = list.get(0).getDay();
        calculateDistance(list);
    }

    public Day getDay() {
        return day;
    }

    public Long getTravelDistance() {
        return traveldistance;
    }

    /**
     * Entries with a null distance add nothing; for example 1200, null and 800 give 2000.
     */
    private void calculateDistance(final List<MySectionOfMonth> sections) {
        if (sections == null || sections.size() == 0)
            return;
        traveldistance = 0L;
        for (MySectionOfMonth msd : sections) {
            if (null != msd.getTravelDistance())
                traveldistance += msd.getTravelDistance();
        }
    }

    @Override
    public String getEndAddressString() {
        Day last = new Day(day, 6);
        String firstLabel = day.getDateLabel();
        String lastLabel = last.getDateLabel();
        String ret = String.format("%s - %s", firstLabel, lastLabel);
        return ret;
    }

    @Override
    public String getEndTimeString() {
        String ret = day.getWeekLabel();
        return ret;
    }

    @Override
    public String getStartTimeString() {
        return "";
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
        int val = traveldistance == null ? 0 : (int) (long) traveldistance;
        String ret = MyFormatter.formatDistance(val);
        return ret;
    }
}
