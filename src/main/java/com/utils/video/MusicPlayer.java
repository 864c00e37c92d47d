/*
 * Wraps one MediaPlayer for background music, keyed by currentPath, so asking again for the same
 * path reuses the prepared player instead of reloading it. Paths starting with "/" go through
 * MediaPlayer.create from a Uri; other paths are opened as assets and prepared synchronously.
 * Volume lives in leftVolume and rightVolume even while no player exists, and is applied to each
 * new player. paused records only pauses made by pause(), so resume restarts only those.
 */
package com.utils.video;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.pelmenix.gloryofthrones.AppActivity;
import com.utils.tools.LogUtils;

import java.io.IOException;

public class MusicPlayer {
	private Context context = null;
	private MediaPlayer player = null;
	private boolean paused = false;
	private String currentPath = null;
	private float leftVolume, rightVolume;
	
	public MusicPlayer(Context context) {
		this.context = context;
		reset();
	}
	
	@SuppressWarnings("deprecation")
	private MediaPlayer createPlayer(String path) {
		MediaPlayer mediaPlayer = null;
		try {
			if (path.startsWith("/")) {
				Uri uri = Uri.parse(path);
			    mediaPlayer = MediaPlayer.create(AppActivity.instance.getApplicationContext(), uri);
			    mediaPlayer.setVolume(leftVolume, rightVolume);
			} else {
				mediaPlayer = new MediaPlayer();
				AssetFileDescriptor assetFd = context.getAssets().openFd(path);
				mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
				// The descriptor has already been passed to setDataSource, so it can be closed
				// before prepare.
				assetFd.close();
				mediaPlayer.prepare();
				mediaPlayer.setVolume(leftVolume, rightVolume);
			}
		} catch (Exception e) {
			mediaPlayer = null;
			LogUtils.logException("MusicPlayer", e);
		}
		return mediaPlayer;
	}
	
	/**
	 * Volumes default to 0.5, and no path is current.
	 */
	private void reset() {
		leftVolume = 0.5f;
		rightVolume = 0.5f;
		player = null;
		paused = false;
		currentPath = null;
	}
	
	/**
	 * Clamps to 0..1, e.g. 1.3 becomes 1.0 and -0.2 becomes 0.0, before storing and applying the
	 * value.
	 */
	public void setVolume(float volume) {
		if (volume < 0.0f) {
			volume = 0.0f;
		}
		if (volume > 1.0f) {
			volume = 1.0f;
		}
		leftVolume = rightVolume = volume;
		if (player != null) {
			player.setVolume(leftVolume, rightVolume);
		}
	}
	
	public void preload(String path) {
		// A different path releases the old player first. The path is recorded even when
		// createPlayer returns null, so repeating that path later skips reloading.
		if (currentPath == null || (!currentPath.equals(path))) {
			if (player != null) {
				stopAndRelease();
			}
			player = createPlayer(path);
			currentPath = path;
		}
	}
	
	@SuppressWarnings("deprecation")
	public void play(String path, boolean isLoop) {
		if (currentPath == null) {
			player = createPlayer(path);
			currentPath = path;
		} else {
			if (!currentPath.equals(path)) {
				if (player != null) {
					stopAndRelease();
				}
				player = createPlayer(path);
				currentPath = path;
			} else if (player != null) {
				// For the same path, stop then prepare puts the player back into a startable
				// state, and seekTo(0) replays from the beginning.
				player.stop();
				try {
					player.prepare();
				} catch (IOException e) {
					e.printStackTrace();
				}
                player.seekTo(0);
                player.setLooping(isLoop);
			}
		}
		if (player == null) {
			Log.e("MusicPlayer", "playBackgroundMusic: background media player is null");
		} else {
			player.setLooping(isLoop);
			player.start();
			paused = false;
		}
	}
	
	/**
	 * A stop in an invalid state throws IllegalStateException, which is logged; the player
	 * reference is dropped either way, and currentPath is kept.
	 */
	public boolean stopAndRelease() {
		if (player == null) {
			return false;
		}
		try {
			player.stop();
			player.reset();
			player.release();
		} catch (IllegalStateException e) {
			Log.w("MusicPlayer", "stopPlay fail, IllegalStateException: " + e.getMessage());
		}
		player = null;
		return true;
	}
	
	public void stop() {
		if (player != null) {
			player.stop();
			paused = false;
		}
	}
	
	public void pause() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
				paused = true;
			}
		}
	}
	
	public void resume() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}
	
	public void rewind() {
		if (player != null) {
			player.stop();
			try {
				player.prepare();
				player.seekTo(0);
				player.start();
				paused = false;
			} catch (Exception e) {
				LogUtils.logException("MusicPlayer", e);
			}
		}
	}
	
	public boolean isPlaying() {
		return player == null ? false : player.isPlaying();
	}
	
	public void destroy() {
		if (player != null) stopAndRelease();
		context = null;
	}
	
	public float getVolume() {
		// Average of both channels, e.g. 0.4 and 0.6 give 0.5; the kept level while no player exists.
		return 0.5f * (leftVolume + rightVolume);
	}
}
