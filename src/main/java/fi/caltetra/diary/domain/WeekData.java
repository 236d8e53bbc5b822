/*
 * Pairs a Week with its section data and sums the sections' travel distances once, at
 * construction.
 */
package fi.caltetra.diary.domain;

import fi.caltetra.diary.MySectionOfWeek;

import java.util.List;

public class WeekData {
	
	Week week;
	Long traveldistance = null;
	private List<MySectionOfWeek> sections = null;

	public WeekData(Week week, List<MySectionOfWeek> sections) {
		this.week = week;
		this.sections = sections;
		
		calculateDistance();
	}
	
	public List<MySectionOfWeek> getSections() {
		return sections;
	}

	/**
	 * Sections with a null distance are skipped, and the total stays null unless a section has a
	 * distance, so no data differs from zero.
	 */
	private void calculateDistance() {
	
		if (sections == null) {
			return;
		}

		for(MySectionOfWeek msw : sections) {
			
			if (msw.getTravelDistance() == null) {
				continue;
			}

			if (traveldistance == null) {
				traveldistance = 0L;
			}
			
			traveldistance += msw.getTravelDistance();
		}
	}

	public Week getWeek() {
		return week;
	}

	public Long getTravelDistance() {
		return traveldistance;
	}
}
