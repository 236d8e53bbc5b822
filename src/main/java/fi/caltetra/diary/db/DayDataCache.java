/*
 * Keeps per-day lists of route sections in memory, builds missing days from the coordinate
 * database, and saves all cached days to one JSON file in the app's files directory. A single
 * instance is created lazily. Its constructor opens the database and reloads the JSON file,
 * grouping the stored sections back into days by start time. Callers ask for a day's sections,
 * which come from the map or the database and then have short sections removed. storeCache
 * flattens the map to JSON and overwrites the file.
 */
package fi.caltetra.diary.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import fi.caltetra.childgps.MyApplication;
import fi.caltetra.diary.MySectionOfDay;
import fi.caltetra.diary.domain.Day;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DayDataCache {

	/**
	 * Created on the first getInstance call; later calls reuse it.
	 */
	private static DayDataCache instance = null;
	private DbTool db = null;
	/**
	 * Keyed by Day; today's sections never enter this map. The whole map is replaced when a saved
	 * file is parsed.
	 */
	private Map<Day, List<MySectionOfDay>> cache;
	public final String cachename = "coordinate_cache.json";
	private DayDataCache(Context c) {
		cache = new Hashtable<Day, List<MySectionOfDay>>();
		db = DbTool.createCoordinateDatabase(c);
		loadCache();
	}

	/**
	 * The first call builds the cache with the application context, so it reads the saved JSON
	 * file and opens the database before returning.
	 */
	public static DayDataCache getInstance() {
		if (instance == null) {
			Context c = MyApplication.getInstance().getApplicationContext();
			instance = new DayDataCache(c);
		}
		return instance;
	}
	
	private static boolean isValid(MySectionOfDay s) {
		long distance = s.getTraveldistance();
		// Keeps a section only if travel time exceeds 60 and distance is at least 100: time 61
		// with distance 100 passes, while time 60 or distance 99 is dropped.
		if (s.getTravelTime()>60&&distance>=100) {
			return true;
		}
		return false;
	}
	
	private static void filter(List<MySectionOfDay> list) {
		if (list==null||list.size()==0) {
			return;
		}
		// Removals are collected first because removing during the for-each loop would throw
		// ConcurrentModificationException.
		List<MySectionOfDay> removelist = new ArrayList<MySectionOfDay>();
		for (MySectionOfDay s:list) {
			if (!isValid(s)) {
				removelist.add(s);
			}
		}
		for (MySectionOfDay s:removelist) {
			list.remove(s);
		}	
	}
	
	private List<MySectionOfDay> resolveList(Day day) {
		List<MySectionOfDay> ret;
		// Today is never cached
		if (day.isToday()) {
			ret = db.getDaySections(day);
		} else {
			ret = cache.get(day);
			if (ret==null) {
				ret = db.getDaySections(day);
				// A null from the database is returned without caching, so the next request
				// queries again.
				if (ret==null) {
					return null;
				}
				cache.put(day, ret);
			}
		}
		return ret;
	}
	
	public List<MySectionOfDay> getDaySections(Day day) {	
		List<MySectionOfDay> ret = resolveList(day);
		// Filters in place the same list object held in the map, so the stored entry also loses
		// its short sections.
		filter(ret);		
		return ret;
	}

	List<MySectionOfDay> buildStorableList() {
		List<MySectionOfDay> ret = new ArrayList<MySectionOfDay>();
		// Sections from every cached day go into one flat list; the day grouping is rebuilt from
		// start times on load.
		for (Day key : cache.keySet()) {
			List<MySectionOfDay> list = cache.get(key);
			if (list==null||list.size()==0) {
				continue;
			}
			for(MySectionOfDay s : list) {
				ret.add(s);
			}
		}
		return ret;
	}

	public void storeCache() {
		long starttime = System.currentTimeMillis();
		Gson gson = new Gson();
		Type CachedSectionType = new TypeToken<List<MySectionOfDay>>(){}.getType();
		List<MySectionOfDay> storable = buildStorableList();
		String s = gson.toJson(storable, CachedSectionType);
		long storiginended = System.currentTimeMillis();
		long diff = storiginended - starttime;
		// The logged time covers building and serialising the list, not the file write that
		// follows.
		Log.i(this.getClass().getName(), "StoringCache took "+diff+" ms");
		writeToFile(cachename,new StringBuffer(s));
	}

	private void loadCache() {
		long starttime = System.currentTimeMillis();
		Gson gson = new Gson();
		String s = null;
		try {
			s = readSavedData(cachename);
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(this.getClass().getName(), "Failed to read cache, will be regenerated");
			return;
		}
		try {
		Type CachedSectionType = new TypeToken<List<MySectionOfDay>>(){}.getType();
		List<MySectionOfDay> resumed = null;
			resumed = gson.fromJson(s, CachedSectionType);
			// A null parse result becomes an empty map in resumeCache; on a syntax error the empty
			// map from the constructor stays.
			cache = resumeCache(resumed);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			Log.w(this.getClass().getName(), "Failed to parse cache file, will be regenerated");
		}
		long loadingstartime = System.currentTimeMillis();
		long diff = loadingstartime - starttime;
		Log.i(this.getClass().getName(), "ResumingCache took "+diff+" ms");
	}
	
	private void sortList(List<MySectionOfDay> list) {
		if (list==null)  {
			return;
		}
		Comparator<MySectionOfDay> comp = new Comparator<MySectionOfDay>() {
			
			@Override
			public int compare(MySectionOfDay s1, MySectionOfDay s2) {
				Date d1 = s1.getStarttime();
				Date d2 = s2.getStarttime();
				// A missing start time counts as 0, so such sections sort before all dated ones.
				long t1=0;
				long t2=0;
				if (d1!=null) {
					t1=d1.getTime();
				}
				if (d2!=null) {
					t2=d2.getTime();
				}
				if (t1<t2) return -1;
				if (t1>t2) return 1;
				return 0;
			}
		};
		Collections.sort(list, comp);
	}
	
	
	private void sortDailyArrays(Map<Day, List<MySectionOfDay>> sortable)  {
		if (sortable==null||sortable.size()==0) {
			return;
		}
		for (Day key:sortable.keySet()) {
			List<MySectionOfDay> list = sortable.get(key);
			sortList(list);
		}
		
	}
	
	private Map<Day, List<MySectionOfDay>> resumeCache(List<MySectionOfDay> resumed) {
		Map<Day, List<MySectionOfDay>> ret = new Hashtable<Day, List<MySectionOfDay>>();
		if (resumed==null||resumed.size()==0) {
			return ret;
		}
		for (MySectionOfDay s:resumed) {
			Day d = buildDay(s);
			// Sections share a list only when their Day keys are equal under Day's equals and
			// hashCode.
			List<MySectionOfDay> dailylist = ret.get(d);
			
			if (dailylist==null) {
				dailylist = new ArrayList<MySectionOfDay>();
				ret.put(d, dailylist);
			}
			dailylist.add(s);
		}
		// Each day's list ends up in ascending start-time order.
		sortDailyArrays(ret);
		return ret;
	}
	
	private Day buildDay(MySectionOfDay s) {
		Date d = s.getStarttime();
		Day ret = Day.createDay(d);
		return ret;
	}
	
    public static String readSavedData(String cachename) throws IOException {
    	InputStream stream = null;
    	try {
	    	Context c = MyApplication.getInstance().getApplicationContext();
			ContextWrapper cw = new ContextWrapper(c);
			String path = cw.getFilesDir().getPath();
			String filename = cachename;
			// The same files directory that openFileOutput in writeToFile writes to.
			String abspath = path + "/" + filename;
			File f = new File(abspath);
	    	Log.i(DayDataCache.class.getName(), "Reading cache from path"+ path);
	        byte[] input = read(f);
	        return new String(input, "UTF-8");
    	} finally {
    		close(stream);
    	}
    }  
	
    public static byte[] read(File file) throws IOException {

        // For a missing file, length() gives 0 and FileInputStream then throws
        // FileNotFoundException, an IOException.
        byte[] buffer = new byte[(int) file.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            // A single read call fills the buffer, and only -1 counts as failure.
            if ( ios.read(buffer) == -1 ) {
                throw new IOException(
                        "EOF reached while trying to read the whole file");
            }        
        } finally { 
            close(ios);
        }

        return buffer;
    }	
    
    private static void close(Closeable thing) {
    	try {
	    	if (thing!=null) {
	    		thing.close();
	    	}
	    } catch(Exception e) {
	    	// Close failures are logged and swallowed, so they never replace the caller's result
	    	// or exception.
	    	Log.w(DayDataCache.class.getName(), "Failed to close a stream");
	    }
    }
    
	public static void writeToFile(String cachename, StringBuffer data) {
		OutputStreamWriter writer = null;
		String filename = cachename;
	    try {
	            Context c = MyApplication.getInstance().getApplicationContext();
	            Log.i(DayDataCache.class.getName(), "Writing a cache to a file "+filename);
				// MODE_PRIVATE replaces any existing file with this content.
				writer = new OutputStreamWriter(c.openFileOutput(filename, Context.MODE_PRIVATE));    
	        writer.write(data.toString());
	        writer.close();
	    }
	    catch (IOException e) {
	        // Write errors are only logged, so storeCache gets no sign of failure.
	        Log.e("Exception", "File write failed: " + e.toString());
	    } finally {
    		close(writer);
    	}
	}	    
	
	
}
