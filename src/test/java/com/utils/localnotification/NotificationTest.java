/*
 * Tests that local pushes reach the notification manager through NotificationService.
 * NotificationHelper keeps a list of pending pushes, and buildServiceIntent packs that list into
 * an Intent for the service. The service posts each push when its time comes and then stops
 * itself. A later start command replaces the pushes handed over by an earlier one. The helper
 * holds the list between calls, so each test adds its pushes after startGame.
 */
package com.utils.localnotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelmenix.gloryofthrones.GameHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;

public class NotificationTest extends GameHarness {
    @Test
    public void pendingPushesArePostedAtTheirTimeThenServiceStops() {
        startGame();
        long now = System.currentTimeMillis();
        // The two deadlines are 100 ms and 300 ms ahead of now, so both fall inside the wait
        // below.
        NotificationHelper.addLocalPush("Barracks ready", now + 100);
        NotificationHelper.addLocalPush("Army returned", now + 300);
        Intent intent = NotificationHelper.buildServiceIntent();
        // Start id 1 is the first command this service instance receives.
        ServiceController<NotificationService> service =
                Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Both pushes must be posted before their texts are read, so the test waits for a count of
        // two.
        waitFor(() -> notifications.size() == 2);
        // Notification ids start at 200 and go up by one per push, but the test does not assert
        // which text gets which id, so both sides are compared as sets.
        assertEquals(new HashSet<>(Arrays.asList("Barracks ready", "Army returned")), new HashSet<>(Arrays.asList(
                notifications.getNotification(200).extras.getString(Notification.EXTRA_TEXT),
                notifications.getNotification(201).extras.getString(Notification.EXTRA_TEXT))));
        // The service stops itself only after it has posted every push it was handed.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aLaterStartReplacesTheEarlierStartsPushes() throws InterruptedException {
        startGame();
        // Starts from an empty list so only the pushes this test adds go into the intent.
        NotificationHelper.cancelAllLocalPush();
        long now = System.currentTimeMillis();
        NotificationHelper.addLocalPush("Barracks ready", now + 400);
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class,
                NotificationHelper.buildServiceIntent()).create().startCommand(0, 1);
        // Clearing and adding again before the second start lets the second intent carry only the
        // 100 ms push.
        NotificationHelper.cancelAllLocalPush();
        NotificationHelper.addLocalPush("Army returned", now + 100);
        // The second command, with start id 2, reaches the same service instance and must drop the
        // 400 ms push from the first intent.
        service.get().onStartCommand(NotificationHelper.buildServiceIntent(), 0, 2);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Sleeping 500 ms runs past the 400 ms deadline, so a push left over from the first
        // command would have been posted by now.
        Thread.sleep(500);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        // The surviving push takes the first id, 200.
        assertEquals("Army returned", notifications.getNotification(200).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushesAreKeyedByContentAndFollowTheSwitches() {
        startGame();
        // Times are absolute milliseconds; both values already lie in the past, and the intent is
        // only inspected here, not delivered.
        NotificationHelper.addLocalPush("Barracks ready", 1000L);
        // Same content again: the entry is keyed by content, so this replaces the 1000 ms time
        // instead of adding a second push.
        NotificationHelper.addLocalPush("Barracks ready", 2000L);
        Intent intent = NotificationHelper.buildServiceIntent();
        assertArrayEquals(new String[] {"Barracks ready"}, intent.getStringArrayExtra("NOTIFICATION_CONTENTS"));
        assertArrayEquals(new long[] {2000L}, intent.getLongArrayExtra("NOTIFICATION_TIMES"));
        NotificationHelper.setLocalPushSwitch("BUILD", false);
        // With only BUILD off the helper still builds an intent.
        assertNotNull(NotificationHelper.buildServiceIntent());
        NotificationHelper.setLocalPushSwitch("COMBAT", false);
        // With both BUILD and COMBAT off it returns null rather than an empty intent.
        assertNull(NotificationHelper.buildServiceIntent());
        NotificationHelper.setLocalPushSwitch("BUILD", true);
        NotificationHelper.cancelAllLocalPush();
        // With no pending pushes the intent is null even though a switch is back on.
        assertNull(NotificationHelper.buildServiceIntent());
    }
}
