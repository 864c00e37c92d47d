/*
 * Runs as a JUnit test but serves as a console walkthrough. It launches AppActivity and idles the
 * main looper up to 500 times, 10 ms apart, until the game view exists. It then prints whether the
 * data directory and the unzip flag are there and whether the game started, and finally pauses and
 * resumes. Nothing is asserted, so it fails only on an exception.
 */
package com.pelmenix.gloryofthrones;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.utils.tools.DataTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * Starts the program with Robolectric as its host: GameApplication and AppActivity from the
 * manifest, the first-launch unpack, the game start, one pause and resume. What reaches the
 * engine (the stand-in libws) shows on the console. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        System.out.println("== starting AppActivity");
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        for (int i = 0; i < 500 && controller.get().glView == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        File data = new File(DataTools.originalDataPath);
        System.out.println("== game data unpacked to " + data + ": " + data.isDirectory()
                + ", flag saved: " + DataTools.getPrefs().getBoolean("KEY_HAS_UNZIP_DATA", false));
        System.out.println("== game started: " + (controller.get().glView != null));
        System.out.println("== pause");
        controller.pause();
        System.out.println("== resume");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The half-second sleep after idling gives calls queued on other threads time to print
        // before the end marker.
        Thread.sleep(500);
        System.out.println("== end");
    }
}
