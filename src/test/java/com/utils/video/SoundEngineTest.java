/*
 * Drives SoundEngine's static music and effects calls under Robolectric and checks their effect on
 * the private players beneath them. The private "music" and "effects" objects are read by field
 * name through ReflectionHelpers, so renaming those fields breaks these tests. Before each test,
 * startWithMedia starts the game and registers 60-second media info for both songs, so
 * ShadowMediaPlayer can open them. Effects are not loaded until a test calls notifyPathLoaded on
 * the SoundPool shadow, which lets a test check what happens before and after a load finishes.
 * StreamRecordingSoundPool replaces the stock shadow only in the test that needs distinct stream
 * ids.
 */
package com.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.pelmenix.gloryofthrones.GameHarness;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoundEngineTest extends GameHarness {
    private static final String THEME = "/music/theme.mp3";
    private static final String BATTLE = "/music/battle.mp3";
    private static final String SHOT = "/sfx/shot.ogg";
    private static final String HIT = "/sfx/hit.ogg";

    /** Gives each play its own stream id and records pauses and resumes, which Robolectric drops. */
    @Implements(SoundPool.class)
    public static class StreamRecordingSoundPool extends ShadowSoundPool {
        /**
         * Each entry is "pause " or "resume " followed by the stream id, in call order. The field
         * is package-private so the test can read it after casting the shadow.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The first play returns 100 and each later play returns the next number, so three plays
         * get 100, 101 and 102.
         */
        private int nextStream = 100;

        @Override
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
            // The parent call is kept so the stock shadow still records the playback for
            // wasPathPlayed and getPathPlaybacks; only the returned stream id is replaced.
            super._play(soundId, left, right, priority, loop, rate);
            return nextStream++;
        }

        @Implementation
        protected void pause(int streamId) {
            // Records the call and nothing more; the parent is not called.
            calls.add("pause " + streamId);
        }

        @Implementation
        protected void resume(int streamId) {
            calls.add("resume " + streamId);
        }
    }

    @Before
    public void startWithMedia() {
        startGame();
        for (String song : new String[] {THEME, BATTLE}) {
            // MediaInfo(60000, 0) gives a 60000 ms duration with no preparation delay. Without
            // registered info, ShadowMediaPlayer does not accept the data source, so every song a
            // test plays must be listed here.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(song)),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private ShadowSoundPool effectsPool() {
        // Two hops by field name: SoundEngine's static "effects", then that object's "soundPool".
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
        // Rewinding after a stop must start the music playing again.
        SoundEngine.rewindBackgroundMusic();
        assertTrue(SoundEngine.isBackgroundMusicPlaying());
        // Volumes are clamped: 1.4 must read back as 1.0.
        SoundEngine.setBackgroundMusicVolume(1.4f);
        assertEquals(1.0f, SoundEngine.getBackgroundMusicVolume(), 0f);
        // Preloading another track must leave nothing playing, even though the theme was playing
        // just before.
        SoundEngine.preloadBackgroundMusic(BATTLE);
        assertFalse(SoundEngine.isBackgroundMusicPlaying());
        SoundEngine.playBackgroundMusic(BATTLE, false);
        assertTrue(SoundEngine.isBackgroundMusicPlaying());
    }

    @Test
    public void pauseAllMutesAndResumeAllRestoresLevels() {
        // The volume is set, and pauseAll and resumeAll run, while no music is playing. The theme
        // played afterwards must still get 0.8 on its left channel, so the level persists across
        // the pause and across a new track.
        SoundEngine.setBackgroundMusicVolume(0.8f);
        SoundEngine.pauseAll();
        SoundEngine.resumeAll();
        SoundEngine.playBackgroundMusic(THEME, true);
        MediaPlayer player = ReflectionHelpers.getField(
                ReflectionHelpers.getStaticField(SoundEngine.class, "music"), "player");
        assertEquals(0.8f, shadowOf(player).getLeftVolume(), 0.001f);
        // Negative volumes clamp to 0: -0.2 reads back as 0.
        SoundEngine.setEffectsVolume(-0.2f);
        assertEquals(0f, SoundEngine.getEffectsVolume(), 0f);
        SoundEngine.setEffectsVolume(0.3f);
        // While paused, the music stops and the effects volume reads 0. resumeAll must then bring
        // back both earlier levels, 0.8 and 0.3.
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
        // The path has not finished loading, so nothing may play yet. Once notifyPathLoaded
        // reports success, the queued play must run with loop -1, which SoundPool treats as
        // looping forever, because true was passed.
        int soundId = SoundEngine.playEffect(SHOT, true);
        assertFalse(pool.wasPathPlayed(SHOT));
        pool.notifyPathLoaded(SHOT, true);
        assertEquals(-1, pool.getPathPlaybacks(SHOT).get(0).loop);
        // A second play of the loaded effect plays at once, making two playbacks, and returns the
        // same value as the first call.
        assertEquals(soundId, SoundEngine.playEffect(SHOT, false));
        assertEquals(2, pool.getPathPlaybacks(SHOT).size());
        activity.inBackground = true;
        // While the activity is in the background, playEffect must return -1 and play nothing.
        assertEquals(-1, SoundEngine.playEffect(SHOT, false));
        activity.inBackground = false;
        // HIT was never loaded, and unloading it must not fail. After SHOT is unloaded and the
        // record cleared, playing SHOT again must not play at once.
        SoundEngine.unloadEffect(SHOT);
        SoundEngine.unloadEffect(HIT);
        pool.clearPlayed();
        SoundEngine.playEffect(SHOT, false);
        assertFalse(pool.wasPathPlayed(SHOT));
    }

    @Test
    @Config(shadows = StreamRecordingSoundPool.class)
    public void pauseAndResumeEffectReachOnlyThatSoundsStreams() {
        // The cast works only because the Config above installs StreamRecordingSoundPool in place
        // of the stock shadow.
        StreamRecordingSoundPool pool = (StreamRecordingSoundPool) effectsPool();
        SoundEngine.preloadEffect(SHOT);
        SoundEngine.preloadEffect(HIT);
        pool.notifyPathLoaded(SHOT, true);
        pool.notifyPathLoaded(HIT, true);
        // Both effects have finished loading, so each play returns a new stream id: SHOT gets 100,
        // HIT gets 101 and the looping HIT gets 102. Pausing with the id returned for HIT must
        // reach 101 and 102 but not 100, so that id covers every stream of its sound, and resume
        // must reach the same streams in the same order.
        SoundEngine.playEffect(SHOT, false);
        int hit = SoundEngine.playEffect(HIT, false);
        SoundEngine.playEffect(HIT, true);
        SoundEngine.pauseEffect(hit);
        SoundEngine.resumeEffect(hit);
        assertEquals(Arrays.asList("pause 101", "pause 102", "resume 101", "resume 102"), pool.calls);
    }
}
