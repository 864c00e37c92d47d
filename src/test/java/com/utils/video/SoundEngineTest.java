package com.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.net.Uri;

import com.pelmenix.gloryofthrones.GameHarness;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class SoundEngineTest extends GameHarness {
    private static final String THEME = "/music/theme.mp3";
    private static final String BATTLE = "/music/battle.mp3";
    private static final String SHOT = "/sfx/shot.ogg";

    @Before
    public void startWithMedia() {
        startGame();
        for (String song : new String[] {THEME, BATTLE}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(song)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private ShadowSoundPool effectsPool() {
        Object effects = ReflectionHelpers.getStaticField(SoundEngine.class, "effects");
        return shadowOf((SoundPool) ReflectionHelpers.getField(effects, "soundPool"));
    }

    @Test
    public void backgroundMusicPlaysPausesRewindsAndStops() {
        SoundEngine.playBackgroundMusic(THEME, true);
        assertTrue(SoundEngine.isBackgroundMusicPlaying());
        SoundEngine.pauseBackgroundMusic();
        assertFalse(SoundEngine.isBackgroundMusicPlaying());
        SoundEngine.resumeBackgroundMusic();
        assertTrue(SoundEngine.isBackgroundMusicPlaying());
        SoundEngine.stopBackgroundMusic();
        assertFalse(SoundEngine.isBackgroundMusicPlaying());
        SoundEngine.rewindBackgroundMusic();
        assertTrue(SoundEngine.isBackgroundMusicPlaying());
        SoundEngine.setBackgroundMusicVolume(1.4f);
        assertEquals(1.0f, SoundEngine.getBackgroundMusicVolume(), 0f);
        SoundEngine.preloadBackgroundMusic(BATTLE);
        assertFalse(SoundEngine.isBackgroundMusicPlaying());
        SoundEngine.playBackgroundMusic(BATTLE, false);
        assertTrue(SoundEngine.isBackgroundMusicPlaying());
    }

    @Test
    public void pauseAllMutesAndResumeAllRestoresLevels() {
        SoundEngine.playBackgroundMusic(THEME, true);
        SoundEngine.setBackgroundMusicVolume(0.8f);
        SoundEngine.setEffectsVolume(-0.2f);
        assertEquals(0f, SoundEngine.getEffectsVolume(), 0f);
        SoundEngine.setEffectsVolume(0.3f);
        SoundEngine.pauseAll();
        assertFalse(SoundEngine.isBackgroundMusicPlaying());
        assertEquals(0f, SoundEngine.getEffectsVolume(), 0f);
        SoundEngine.resumeAll();
        assertTrue(SoundEngine.isBackgroundMusicPlaying());
        assertEquals(0.8f, SoundEngine.getBackgroundMusicVolume(), 0.001f);
        assertEquals(0.3f, SoundEngine.getEffectsVolume(), 0.001f);
    }

    @Test
    public void effectIsQueuedUntilLoadedAndSilentInBackground() {
        ShadowSoundPool pool = effectsPool();
        int soundId = SoundEngine.playEffect(SHOT, false);
        assertFalse(pool.wasPathPlayed(SHOT));
        pool.notifyPathLoaded(SHOT, true);
        assertTrue(pool.wasPathPlayed(SHOT));
        assertEquals(soundId, SoundEngine.playEffect(SHOT, true));
        assertEquals(2, pool.getPathPlaybacks(SHOT).size());
        activity.inBackground = true;
        assertEquals(-1, SoundEngine.playEffect(SHOT, false));
        activity.inBackground = false;
        SoundEngine.unloadEffect(SHOT);
        pool.clearPlayed();
        SoundEngine.playEffect(SHOT, false);
        assertFalse(pool.wasPathPlayed(SHOT));
    }
}
