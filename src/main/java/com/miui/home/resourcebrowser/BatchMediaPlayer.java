package com.miui.home.resourcebrowser;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the playlist entries one after another on a single MediaPlayer, which is created lazily
 * and released on stop.
 */
public class BatchMediaPlayer {
	Activity mActivity = null;
	private MediaPlayer mediaPlayer = null;
	private PlaybackCallback callback = null;
	private ArrayList playlist = new ArrayList();
	/**
	 * -1 means before the first entry, so the first playNext moves to index 0.
	 */
	private int currentIndex = -1;
	private PlayState playState = PlayState.UNDEFINED;
	/** Set when the player reported an error; cleared when a new player starts. */
	boolean failed;
	Handler handler = new Handler();
	
	final Runnable playNextRunnable = new PlayNextRunnable(this);
	
	
	final void playCurrent() {
		// Does nothing while paused.
		if(!isPaused() && mediaPlayer!=null) {
			if(callback != null) callback.onPlay((String) playlist.get(currentIndex), currentIndex, this.size());
			mediaPlayer.start();
			playState = PlayState.PLAYING;
		}
		
	}
	
	
	
	final void playNext() {
		try {
			// The index advances before the bounds check, so going past the last entry stops and
			// resets playback.
			currentIndex++;
			if(currentIndex < playlist.size()) {
				mediaPlayer.reset();
				// An entry that cannot be opened sets the failed flag and is skipped.
				mediaPlayer.setDataSource(this.mActivity, ResourceUtils.toUri((String) playlist.get(currentIndex)));
				mediaPlayer.prepareAsync();
			} else {
				stop(false);
			}
		} catch(Exception ex) {
			failed = true;
			playNext();
		}
		
		
	}
	
	public BatchMediaPlayer(Activity mActivity) {
		if(mActivity==null) throw new IllegalArgumentException("activity cann't be null");
		this.mActivity = mActivity;
		
	}

	public void setCallback(PlaybackCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * The entries are copied, and null leaves an empty list.
	 */
	public void setPlaylist(List list) {
		playlist.clear();
		if (list != null) playlist.addAll(list);
	}
	
	public boolean isPaused() {
		return playState == PlayState.PAUSED;
	}
	
	public int size() {
		return playlist.size();
	}

	public void start() {
		// An existing player resumes its current entry; otherwise a new player is built and starts
		// from the first entry.
		if(mediaPlayer != null) {
			playState = PlayState.PLAYING;
			playCurrent();
		} else {
			failed = false;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnErrorListener(new ErrorListener(this));	
			mediaPlayer.setOnCompletionListener(new CompletionListener(this));
			mediaPlayer.setOnPreparedListener(new PreparedListener(this));
			mediaPlayer.setAudioStreamType(mActivity.getVolumeControlStream());
			playNext();
		}
	}
	
	public void stop(boolean stopManually) {
		if(mediaPlayer != null) {
			// The prepared listener is detached first so that a pending async prepare cannot call
			// back into a released player.
			mediaPlayer.setOnPreparedListener(null);
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			// onStop fires only when a player actually existed.
			if(callback != null) callback.onStop(stopManually);
		}
		currentIndex = -1;
		playState = PlayState.UNDEFINED;
	}
	
	public void stop() {
		this.stop(false);
	}


	public boolean isPlaying() {
		return playState == PlayState.PLAYING;
	}

	/** Position in the current entry, in milliseconds; 0 without a player. */
	public int getCurrentPosition() {
		return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
	}

	/** Length of the current entry, in milliseconds; 0 without a player. */
	public int getDuration() {
		return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
	}

	/** Whether the last playback ended on a player error (a file or stream that cannot play). */
	public boolean hasFailed() {
		return failed;
	}
}
