/*
 * Static entry point over one MusicPlayer and one SoundPlayer built on AppActivity.instance, with
 * native init and release hooks; init must run before any other call. pauseAll and resumeAll
 * bracket a pause of the app. pauseAll saves both volumes, then mutes and pauses. resumeAll
 * resumes first and then restores only the saved volumes.
 */
package com.utils.video;

import com.pelmenix.gloryofthrones.AppActivity;

public class SoundEngine {
	private static MusicPlayer music = null;
	private static SoundPlayer effects = null;
	/**
	 * -1 lies outside the 0..1 volume range, so it marks that no volume has been saved.
	 */
	private static float savedMusicVolume = -1.0f;
	private static float savedEffectsVolume = -1.0f;
	
	public static void init() {
		music = new MusicPlayer(AppActivity.instance);
		effects = new SoundPlayer(AppActivity.instance);
		initJNI();
	}
	
	public static void pauseAll() {
		// Volumes are captured before muting, otherwise 0 would be saved. For example, music at
		// 0.8 is saved, set to 0, and restored to 0.8 by resumeAll.
		savedMusicVolume = music.getVolume();
		savedEffectsVolume = effects.getVolume();
		
		effects.setVolume(0.0f);
		music.setVolume(0.0f);
		
		pauseBackgroundMusic();
		pauseAllEffects();
	}
	
	public static void resumeAll() {
		resumeBackgroundMusic();
		resumeAllEffects();
		
		// Restoring only when a value was saved means resumeAll without a prior pauseAll leaves
		// the current volumes alone; resetting to -1 stops a later call from restoring a stale
		// value.
		if (savedMusicVolume != -1) {
			setBackgroundMusicVolume(savedMusicVolume);
			savedMusicVolume = -1;
		}
		
		if (savedEffectsVolume != -1) {
			setEffectsVolume(savedEffectsVolume);
			savedEffectsVolume = -1;
		}
	}
	
	public static void release() {
		// The native release is queued for the GL view's thread, while both players are released
		// at once here.
		AppActivity.instance.glView.queueRunnable(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
			}
		});
		music.destroy();
		effects.release();
		music = null;
		effects = null;
	}
	
	public static float getBackgroundMusicVolume() {
		return music.getVolume();
	}
	
	public static float getEffectsVolume() {
		return effects.getVolume();
	}
	
	private native static void initJNI();
	private native static void releaseJNI();
	
	public static boolean isBackgroundMusicPlaying() {
		return music.isPlaying();
	}
	
	public static void pauseAllEffects() {
		effects.pauseAll();
	}
	
	public static void pauseBackgroundMusic() {
		music.pause();
	}
	
	public static void pauseEffect(int soundId) {
		effects.pauseSound(soundId);
	}
	
	public static void playBackgroundMusic(final String filePath, final boolean isLoop) {
		music.play(filePath, isLoop);
	}
	
	public static int playEffect(String filePath, boolean loop) {
		// Returns -1 and plays nothing while the app is in the background.
		if (AppActivity.instance.inBackground) return -1;
		return effects.play(filePath, loop);
	}
	
	public static void preloadBackgroundMusic(String filePath) {
		music.preload(filePath);
	}
	
	public static void preloadEffect(String filePath) {
		effects.load(filePath);
	}
	
	public static void resumeAllEffects() {
		effects.resumeAll();
	}
	
	public static void resumeBackgroundMusic() {
		music.resume();
	}
	
	public static void resumeEffect(int soundId) {
		effects.resumeSound(soundId);
	}
	
	public static void rewindBackgroundMusic() {
		music.rewind();
	}
	
	public static void setBackgroundMusicVolume(float volume) {
		music.setVolume(volume);
	}
	
	public static void setEffectsVolume(float volume) {
		effects.setVolume(volume);
	}
	
	public static void stopAllEffects() {
		effects.stopAll();
	}
	
	public static void stopBackgroundMusic() {
		music.stop();
	}
	
	public static void stopEffect(int soundId) {
		effects.stopSound(soundId);
	}
	
	public static void stopEffect(String filePath) {
		
	}
	
	public static void unloadAllEffect() {
		effects.stopAll();
	}
	
	public static void unloadEffect(String filePath) {
		effects.unload(filePath);
	}
}
