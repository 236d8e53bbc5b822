/*
 * Wraps one SQLite database file holding a single coordinates table of latitude, longitude and a
 * millisecond timestamp, and turns a day's rows into route sections. Two factory methods choose
 * between two database file names, since the constructor is private. Inserts write one row per
 * coordinate. Reads select rows strictly inside a day's bounds in ascending time order, and
 * getDaySections passes those rows to a MyRouteTracker to export the day's sections.
 */
package fi.caltetra.diary.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fi.caltetra.diary.MyRouteTracker;
import fi.caltetra.diary.MySectionOfDay;
import fi.caltetra.diary.domain.Day;
import fi.caltetra.poi.MyCoordinate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbTool extends SQLiteOpenHelper implements DbIf {

    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_LAT = "lat";
    public static final String CONTACTS_COLUMN_LON = "lon";
    public static final String CONTACTS_COLUMN_NAME = "name";
    public static final String CONTACTS_COLUMN_TIME = "timel";

    public static final String DATABASE_RAW_NAME = "SlowDownCoordinatesRaw.db";    
    public static final String DATABASE_NAME = "SlowDownCoordinates.db";
    public static final String tablename = "coordinates";
    
    
	private DbTool(Context context,String databasename) {
		// Schema version 1; opening an existing file created with a lower version triggers
		// onUpgrade.
		super(context, databasename, null, 1);
	}
	
	public static DbTool createCoordinateDatabase(Context c) {
		DbTool ret = new DbTool(c, DATABASE_NAME);
		return ret;
	}

	public static DbTool createRawCoordinateDatabase(Context c) {
		DbTool ret = new DbTool(c, DATABASE_RAW_NAME);
		return ret;
	}	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Produces columns id INTEGER PRIMARY KEY, name TEXT, lat and lon REAL, and timel INTEGER
		// holding epoch milliseconds.
		String command = "create table %s (%s INTEGER PRIMARY KEY, %s TEXT,"
				+ "%s REAL, %s REAL, %s INTEGER)";
		command = String.format(command, tablename, CONTACTS_COLUMN_ID,
				CONTACTS_COLUMN_NAME, CONTACTS_COLUMN_LAT, CONTACTS_COLUMN_LON,
				CONTACTS_COLUMN_TIME);

		db.execSQL(command);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops the table and recreates it empty, so stored coordinates are lost on upgrade.
		db.execSQL("DROP TABLE IF EXISTS coordinates");
		onCreate(db);
	}

	@Override
	public boolean insertCoordinate(MyCoordinate c) {
		SQLiteDatabase db = this.getWritableDatabase();
		Date d = c.getTime();
		long millis = d.getTime();
		ContentValues contentValues = new ContentValues();
		// The name is always stored empty; only position and time are read back.
		contentValues.put("name", "");
		contentValues.put("lat", c.getLat());
		contentValues.put("lon", c.getLon());
		contentValues.put("timel", millis);
		long res = db.insert(tablename, null, contentValues);
		// SQLiteDatabase.insert returns -1 on failure; any non-positive row id becomes an
		// unchecked exception.
		if (res <= 0) {
			throw new RuntimeException("DbTool insertCoordinate failed res = "
					+ res);
		}
		return true;
	}

	@Override
	public ArrayList<MyCoordinate> getCoordinates(Day d) {

		ArrayList<MyCoordinate> ret = new ArrayList<MyCoordinate>();
		long start = d.getDayStartMillis();
		long end = d.getDayEndMillis();
		
		
		// Both comparisons are strict, so a point at the day's exact start or end millisecond is
		// left out; the numbers are formatted straight into the SQL text.
		String template = "select * from %s where %s > %d AND %s < %d ORDER BY %s ASC";
		String query = String.format(template, tablename, CONTACTS_COLUMN_TIME,
				start, CONTACTS_COLUMN_TIME, end, CONTACTS_COLUMN_TIME);
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery(query, null);
		if (res == null) {
			return ret;
		}
		// An empty result closes the cursor and returns an empty list.
		boolean flag = res.moveToFirst();
		if (!flag) {
			res.close();
			return ret;
		}
		if (res != null) {
			int c_lat = res.getColumnIndex(CONTACTS_COLUMN_LAT);
			int c_lon = res.getColumnIndex(CONTACTS_COLUMN_LON);
			int c_tim = res.getColumnIndex(CONTACTS_COLUMN_TIME);
			while (!res.isAfterLast()) {
				MyCoordinate mc = new MyCoordinate();
				double lat = res.getDouble(c_lat);
				double lon = res.getDouble(c_lon);
				long time = res.getLong(c_tim);
				mc.setLat(lat);
				mc.setLon(lon);
				mc.setTime(time);
				ret.add(mc);
				res.moveToNext();
			}
			res.close();
		}
		return ret;
	}

	
	protected List<MySectionOfDay> getDaySections(Day day) {
		List<MyCoordinate> coordinates = getCoordinates(day);
		// The tracker is built with null and false, given the day's coordinates and asked for that
		// day's timeline. Protected visibility lets DayDataCache in the same package call this.
		MyRouteTracker tracker = new MyRouteTracker(null, false);
		tracker.setCoordinates(coordinates);
		List<MySectionOfDay> sections = tracker.exportTimeLine(day);
		return sections;
	}

}
