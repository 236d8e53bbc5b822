package fi.caltetra.childgps;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Plays the audio files of a navigation advice one after another on the given audio stream. Each
 * file is prepared asynchronously, so the UI thread never waits for the audio. While muted nothing
 * is played, and muting stops an advice that is playing. A new advice replaces one that is still
 * playing.
 */
public class ScAdvicePlayer {

	private static ScAdvicePlayer instance = null;

	private final Context context;
	private boolean muted = false;

	/** The advice being played, the index of its next file and the player of the current file. */
	private String[] files = null;
	private int nextFile = 0;
	private int streamType = 0;
	private MediaPlayer player = null;

	private ScAdvicePlayer(Context context) {
		this.context = context;
	}

	public static synchronized ScAdvicePlayer getInstance() {
		if (instance == null) {
			instance = new ScAdvicePlayer(MyApplication.getInstance().getApplicationContext());
		}
		return instance;
	}

	public synchronized void enableMute() {
		muted = true;
		stop();
	}

	public synchronized void disableMute() {
		muted = false;
	}

	/**
	 * @param files paths of the audio files, played in this order
	 * @param streamType an AudioManager stream type, e.g. AudioManager.STREAM_SYSTEM
	 */
	public synchronized void playAdvice(String[] files, int streamType) {
		stop();
		if (muted || files == null) {
			return;
		}
		this.files = files;
		this.nextFile = 0;
		this.streamType = streamType;
		playNextFile();
	}

	/** Starts the next file that can be opened; a file that cannot is logged and skipped. */
	private void playNextFile() {
		while (files != null && nextFile < files.length) {
			String file = files[nextFile];
			nextFile++;
			MediaPlayer mp = new MediaPlayer();
			mp.setAudioStreamType(streamType);
			mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					onFilePrepared(mp);
				}
			});
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					onFileDone(mp);
				}
			});
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Log.w(getClass().getName(), "Advice file failed, what = " + what + " extra = " + extra);
					onFileDone(mp);
					return true;
				}
			});
			try {
				mp.setDataSource(context, Uri.fromFile(new File(file)));
				mp.prepareAsync();
				player = mp;
				return;
			} catch (IOException | IllegalArgumentException e) {
				Log.w(getClass().getName(), "Could not play advice file " + file, e);
				mp.release();
			}
		}
		files = null;
	}

	private synchronized void onFilePrepared(MediaPlayer mp) {
		if (mp == player) {
			mp.start();
		}
	}

	private synchronized void onFileDone(MediaPlayer mp) {
		mp.release();
		if (mp == player) {
			player = null;
			playNextFile();
		}
	}

	private void stop() {
		files = null;
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
