/*
 * Static entry point around a single MoviePlayer created on AppActivity.instance, paired with
 * native init and release hooks. initPlayer must run before the other calls, since each one uses
 * the player field. playMovie hands playback to the UI thread only when the file exists.
 * isMovieFinished is polled and clears the playing flag once the player has detached its view.
 */
package com.utils.video;

import com.pelmenix.gloryofthrones.AppActivity;
import com.utils.tools.LogUtils;

import java.io.File;

public class MovieEngine {
	private static MoviePlayer player = null;
	public static boolean playing = false;
	
	public static void initPlayer() {
		player = new MoviePlayer(AppActivity.instance);
		initJNI();
	}
	
	public static void pause() {
		player.pause();
	}
	
	public static void resume() {
		player.resume();
	}
	
	public static void release() {
		// The native release is queued to run on the GL view's thread, while the Java player is
		// released at once on the calling thread.
		AppActivity.instance.glView.queueRunnable(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
			}
		});
		player.release();
		player = null;
	}
	
	private native static void initJNI();
	private native static void releaseJNI();
	
	public static boolean isMovieFinished() {
		boolean finished = player.isIdle();
		if (finished) playing = false;
		return finished;
	}
	
	public static void playMovie(final String path, final boolean skippable) {
		playing = true;
		File file = new File(path);
		if (file.exists()) {
			AppActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					player.play(path, skippable);
				}
			});
		} else {
			LogUtils.logInfo("MovieEngine", path+" does not exists!");
		}
	}
}
