/*
 * Contract for storing timestamped coordinates and fetching those within a given day.
 */
package fi.caltetra.diary.db;

import fi.caltetra.diary.domain.Day;
import fi.caltetra.poi.MyCoordinate;

import java.util.ArrayList;

public interface DbIf {

	public abstract boolean insertCoordinate(MyCoordinate c);

	public abstract ArrayList<MyCoordinate> getCoordinates(Day d);

}
