/*
 * Plays a movie through MovieEngine and checks what happens in the game layout: while the movie
 * runs, the GL view is invisible and a VideoView is a child of the layout; when skipping is
 * allowed, an ImageButton is added as well. Skipping, reaching the end of playback, or asking for
 * a file that does not exist must all leave the GL view visible, no VideoView in the layout and
 * isMovieFinished true. Lookups happen only after idle(), once the work that playMovie queues has
 * run.
 */
package com.utils.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.pelmenix.gloryofthrones.GameHarness;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

public class MovieEngineTest extends GameHarness {
    /**
     * Returns the first direct child of the game layout that is an instance of type, or null when
     * there is none; nested views are not searched.
     */
    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < activity.getGameLayout().getChildCount(); i++) {
            if (type.isInstance(activity.getGameLayout().getChildAt(i))) {
                return type.cast(activity.getGameLayout().getChildAt(i));
            }
        }
        return null;
    }

    private String movie() throws IOException {
        File file = new File(activity.getCacheDir(), "intro.mp4");
        // Creates an empty file in the cache directory so the path exists. The second test shows
        // that a path which does not exist plays nothing at all.
        file.createNewFile();
        return file.getPath();
    }

    @Test
    public void tapShowsSkipButtonAndSkipRestoresGame() throws IOException {
        startGame();
        MovieEngine.playMovie(movie(), true);
        idle();
        VideoView video = child(VideoView.class);
        assertEquals(View.INVISIBLE, activity.glView.getVisibility());
        assertFalse(MovieEngine.isMovieFinished());
        // A touch down at (10, 10) on the video must bring up the skip button. Because playMovie
        // got true, that button is enabled and has an animation attached.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ImageButton skip = child(ImageButton.class);
        assertTrue(skip.isEnabled());
        assertNotNull(skip.getAnimation());
        // The click must undo everything playMovie did: the GL view becomes visible again and the
        // VideoView leaves the layout.
        skip.performClick();
        assertEquals(View.VISIBLE, activity.glView.getVisibility());
        assertNull(child(VideoView.class));
        assertTrue(MovieEngine.isMovieFinished());
    }

    @Test
    public void completionRestoresGameAndMissingFilePlaysNothing() throws IOException {
        startGame();
        MovieEngine.playMovie(movie(), false);
        idle();
        // With false as the second argument, no skip button is ever added.
        assertNull(child(ImageButton.class));
        // The completion listener the engine set on the VideoView is taken from Robolectric's
        // shadow and called directly, as the end of playback would call it.
        shadowOf(child(VideoView.class)).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, activity.glView.getVisibility());
        assertTrue(MovieEngine.isMovieFinished());
        // The second play reuses the running game, but its path does not exist, so no VideoView
        // may appear and the engine must not be left marked as playing.
        MovieEngine.playMovie("/nowhere/intro.mp4", true);
        idle();
        assertNull(child(VideoView.class));
        assertTrue(MovieEngine.isMovieFinished());
        assertFalse(MovieEngine.playing);
    }
}
