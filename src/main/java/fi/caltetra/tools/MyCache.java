package fi.caltetra.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import fi.caltetra.childgps.MyApplication;
import fi.caltetra.diary.db.DayDataCache;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;

/**
 * Class utility for reading and writing a cache
 * to suitable context
 * @see DayDataCache
 *
 */

public class MyCache { // TODO: not sure if this class can be a utility class -->make this an ordinary class?

	/**
	 * Reads a file given the filename (not path)
	 * in the file system to the string
	 * @param cachename
	 * @return the file contents decoded as UTF-8
	 * @throws IOException
	 */
	
	public static String readSavedData(String cachename) throws IOException {
		
        // The stream is opened and closed inside read(), so this stays null.
        InputStream is = null;
        
        try {
			Context ctx = MyApplication.getInstance().getApplicationContext();
			ContextWrapper c = new ContextWrapper(ctx);
			
			String path = c.getFilesDir().getPath();
			String filename = cachename;
			// cachename must be a bare file name inside the app's private files directory.
			String abspath = path + "/"+filename;
			File f = new File(abspath);

			Log.i(DayDataCache.class.getName(), "Reading cache from path" + path);

			byte[] buffer = read(f);
			return new String(buffer, "UTF-8");   			
			
        } finally {
            close(is);
        }
	}
	
	private static byte[] read(File file) throws IOException {
        // A missing file makes FileInputStream throw FileNotFoundException, which reaches the
        // caller. An empty file gives a zero-length buffer; read() then returns 0, not -1, so an
        // empty string comes back.
        byte[] buffer = new byte[(int) file.length()];
        InputStream ios = null;
        try {
            ios = new FileInputStream(file);
            if (ios.read(buffer) == -1) {
                throw new IOException(
                        "EOF reached while trying to read the whole file");
            }
        } finally {
            close(ios);
        }
        return buffer;
    }
	
	/**
	 * Saves the data contained in the string as a file
	 * with the given filename. Uses MODE_PRIVATE
	 * access mode.
	 * 
	 * @param cachename
	 * @param data
	 */
	
	public static void writeToFile(String cachename, StringBuffer data) {
		String filename = cachename;
		OutputStreamWriter outputStreamWriter = null;
	    try {
	    	Context ctx = MyApplication.getInstance().getApplicationContext();
	    	Log.i(DayDataCache.class.getName(), "Writing a cache to a file "+filename);
	        // MODE_PRIVATE replaces any existing file with the same name.
	        outputStreamWriter = new OutputStreamWriter(ctx.openFileOutput(
	        		filename, Context.MODE_PRIVATE));

	        outputStreamWriter.write(data.toString());
	        // Closed here so that flush errors reach the IOException handler. The close in finally
	        // then has no further effect.
	        outputStreamWriter.close();
	    }
	    catch (IOException e) {
	        // Failures are only logged, so callers cannot tell a failed write from a successful
	        // one.
	        Log.e("Exception", "File write failed: " + e.toString());
	    } finally {
            close(outputStreamWriter);
        }
	}
	
    /**
     * Accepts null and only logs close failures, so cleanup never throws.
     */
    private static void close(Closeable thing) {
        if (thing != null) {
            try {
                thing.close();
            } catch (Exception e) {
                Log.w(DayDataCache.class.getName(), "Failed to close a stream");
            }
        }
    }
}
