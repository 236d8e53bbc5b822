/*
 * Downloads the POI list as JSON and hands it to the POI manager only when the server's
 * Last-Modified header differs from the stored timestamp. A background thread builds a downloader
 * with the stored timestamp. readPois then opens the connection, compares the timestamps and, when
 * needed, streams the body through Gson's JsonReader into MyCoordinate objects. Errors are
 * collected in a StringBuilder rather than thrown. The caller tells the outcomes apart by whether
 * the list is null or empty and whether that buffer is empty.
 */
package fi.caltetra.poi;

import android.os.Looper;
import android.util.Log;

import com.google.gson.stream.JsonReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class MyPoiDownloader {

	String timestamp = null;
	/**
	 * Set only when a download actually starts, so it stays null when the list is unchanged or the
	 * connection fails first.
	 */
	String newtimestamp = null;
	String url = null;
	
	public MyPoiDownloader(String url, String timestamp) {
		this.timestamp = timestamp;
		this.url = url;
	}
	
	private static void close(Closeable in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns false only when both timestamps are non-null and equal as strings. A missing stored
	 * timestamp or a missing header forces an update.
	 */
	private boolean isPoiUpdateRequired(String servertimestamp) {
		boolean ret = true;

		if (this.timestamp != null) {
			if (servertimestamp == null) {
				Log.w(getClass().getName(), "Last-Modified header is null from server, updating pois");
			} else {
				if (this.timestamp.equals(servertimestamp)) {
					ret = false;
				}
			}
		}
		return ret;
	}
	
	private JsonReader createReader(StringBuilder error) {
		JsonReader ret = null;
		boolean failed = false;
		InputStream in = null;
		
		if (error == null) {
			error = new StringBuilder();
		}
		
		try {
			URL url = new URL(this.url);
			URLConnection conn = url.openConnection();
			String servertimestamp = conn.getHeaderField("Last-Modified");
			boolean update = isPoiUpdateRequired(servertimestamp);
			
			// An unchanged timestamp yields null with nothing added to error, which the worker
			// thread reads as up to date.
			if (!update) {
				failed = true;
			} else {
				this.newtimestamp = servertimestamp;
				in = conn.getInputStream();
				InputStreamReader r = new InputStreamReader(in);
				ret = new JsonReader(r);
			}
		} catch (IOException e) {
			String msg = e.getMessage();
			error.append(msg);
			failed = true;
		} finally {
			// On success the stream stays open because the returned JsonReader reads from it;
			// readPois closes it after parsing.
			if (failed) {
				if (in == null) {
					// Nothing was opened, e.g. the timestamp hasn't changed
				} else {
					close(in);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Expects {"pois": [ {...}, ... ]} with pois as the first key. Any other first key appends a
	 * message and returns an empty list.
	 */
	private static List<MyCoordinate> parseArray(JsonReader reader, StringBuilder error) {
		ArrayList<MyCoordinate> ret = new ArrayList<MyCoordinate>();
		
		try {
			reader.beginObject();
			String poiname = reader.nextName();
			
			if (!poiname.equalsIgnoreCase("pois")) {
				String msg = String.format("Invalid json received. Expected array 'pois', received %s", poiname);
				error.append(msg);
				reader.close();
			} else {
				reader.beginArray();
				
				while (reader.hasNext()) {
					reader.beginObject();
					MyCoordinate	c = readCoordinate(reader);
					
					// Drops entries at exactly 0,0. An entry missing lat or lon keeps the -999
					// default for that field and is still kept.
					if (c.getLat() != 0 || c.getLon() != 0) {
						ret.add(c);
					}
					reader.endObject();
				}
				reader.endArray();
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			error.append(e.getMessage());
		}
		return ret;
	}
	
	private static MyCoordinate readCoordinate(JsonReader reader) throws IOException {
		
		MyCoordinate c = new MyCoordinate();
		
		while (reader.hasNext()) {
			String name = reader.nextName();
			
			if (name.equalsIgnoreCase("lat")) {
				c.setLat(reader.nextDouble());
			} else if (name.equalsIgnoreCase("lon")) {
				c.setLon(reader.nextDouble());
			} else if (name.equalsIgnoreCase("name")) {
				c.setName(reader.nextString());
			} else {
				// Skips unknown keys, so extra server fields don't break parsing.
				reader.skipValue();
			}
		}
		return c;
	}
    
    public List<MyCoordinate> readPois(StringBuilder error) {
        List<MyCoordinate> list = null;
        
        if (error == null) {
        	error = new StringBuilder();
        }
        
		JsonReader reader = createReader(error);
		
		if (reader == null) {
			list = null; // no update required or error happened
		} else {
			list = parseArray(reader, error);
			close(reader);
		}
        return list;
    }

	/**
	 * Always starts a download thread. That thread's Last-Modified check decides whether the
	 * stored list is replaced.
	 */
	public static void triggerCoordinateDownloadIfNeeded() {
		final String url = MyPoiManager.getInstance().getUrl();
		triggerCoordinateDownload(url);
	}

	private static void triggerCoordinateDownload(final String url) {
		new Thread(new Runnable() {

                @Override
                public void run() {
                    // Gives the new thread a Looper, so that Looper.myLooper() later returns one
                    // instead of null.
                    Looper.prepare();
                    boolean empty = true;
                    boolean iserror = false;
                    StringBuilder error = new StringBuilder();
                    String timestamp = MyPoiManager.getInstance().getTimestamp();
                    MyPoiDownloader downloader = new MyPoiDownloader(url, timestamp);
                    List<MyCoordinate> coords = downloader.readPois(error);
                    String newtimestamp;
                    
                    if (coords != null && coords.size() != 0) {
                            empty = false;
                    }
                    if (error.length() != 0) {
                            iserror = true;
                    }
                    newtimestamp = downloader.newtimestamp;
                    // A list parsed before an error still comes with a non-empty error and is
                    // discarded. Only a non-empty parse without errors replaces the stored list.
                    if (empty && !iserror) {
                            Log.i(MyPoiDownloader.class.getName(), "Pois are uptodate Last-Modified == " + newtimestamp);
                    } else if (iserror) {
                            Log.w("Couldn't update pois error=", error.toString());
                    } else {
                            Log.i(MyPoiDownloader.class.getName(), "Updating pois");
                            MyPoiManager.getInstance().updateCoordinates(newtimestamp, coords);
                            Log.i(MyPoiDownloader.class.getName(), "Pois are updated with, new timestamp = " + newtimestamp);
                            // Nothing is queued here, so the loop returns at once and the thread ends.
                            Looper.myLooper().quit();
                            Looper.loop();
                    }
                }
            }).start();
	}
}
