/*
 * Posts scheduled local notifications: each start receives parallel arrays of texts and
 * epoch-millisecond times and schedules one TimerTask per entry on a fresh daemon Timer.
 * onStartCommand validates the intent with shouldStart, replaces any earlier timer and records the
 * latest fire time. Each task posts its notification, and the one at or past that latest time
 * stops the service, whose onDestroy cancels whatever is still pending. START_REDELIVER_INTENT
 * lets the system restart the service with the same intent, and then shouldStart rechecks the
 * switches.
 */
package com.utils.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;

import com.pririvo.GameApplication;
import com.pelmenix.gloryofthrones.AppActivity;
import com.zeus.sdk.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
	private NotificationManager notificationManager;
	private Timer timer;
	private long latestFireTime = 0;
	private CharSequence appName;

	/**
	 * Index 0 maps to id 200 and index 3 to 203; a later start reuses the same ids, so a new push
	 * at the same index replaces the shown one.
	 */
	private int toNotificationId(int index) {
		return index + 200;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * when is set to the scheduled fire time; tapping opens AppActivity and auto-cancel removes
	 * the notification.
	 */
	private Notification buildNotification(String msgContent, long when) {
		Notification.Builder builder = new Notification.Builder(
				GameApplication.m_gameApplication);

		Intent notificationIntent = new Intent(this, AppActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		builder.setSmallIcon(com.pelmenix.gloryofthrones.R.drawable.icon).setTicker(appName)
				.setContentTitle(appName).setContentText(msgContent)
				.setContentIntent(contentIntent).setNumber(1);
		Notification notification = builder.getNotification();
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.when = when;
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 1000;
		notification.ledOffMS = 500;
		return notification;
	}

	private TimerTask createNotifyTask(final int id, final String content,
			final long fireTime) {
		return new TimerTask() {
			@Override
			public void run() {
				// A posting failure is only printed, so the stop check below still runs.
				try {
					notificationManager.notify(id,
							buildNotification(content, fireTime));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// With times 100, 300 and 200 only the 300 task stops the service; stopSelf leads
				// to onDestroy, which cancels the timer.
				if (fireTime >= latestFireTime) {
					NotificationService.this.stopSelf();
				}
			}
		};
	}

	private boolean shouldStart(Intent intent, final int flags) {
		boolean result = true;
		// On redelivery the switches are read again from the named preferences file, so with both
		// off the restarted service does nothing.
		if (flags == START_FLAG_REDELIVERY) {
			SharedPreferences prefs = getSharedPreferences("ageofwarriors_config", MODE_PRIVATE);
			boolean isEnableBuild = prefs.getBoolean("BUILD", false);
			boolean isEnableCombat = prefs.getBoolean("COMBAT", false);
			result = isEnableBuild || isEnableCombat;
		}

		// A null intent or a missing array turns the start into a no-op.
		if (result
				&& (intent == null
						|| intent.getStringArrayExtra("NOTIFICATION_CONTENTS") == null || intent
						.getLongArrayExtra("NOTIFICATION_TIMES") == null)) {


			result = false;
		}

		return result;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		appName = getText(R.string.app_name);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, final int flags, int startId) {

		int result = START_REDELIVER_INTENT;
		if (!shouldStart(intent, flags)) {
			stopSelf();
			result = START_NOT_STICKY;
		} else {
			String[] contents = intent.getStringArrayExtra("NOTIFICATION_CONTENTS");
			long[] times = intent.getLongArrayExtra("NOTIFICATION_TIMES");

			// A later start replaces an earlier start's pushes and its latest time.
			if (timer != null) {
				timer.cancel();
			}
			// Reset so the maximum covers only this intent's times.
			latestFireTime = 0;
			timer = new Timer("NotificationService Timer", true);

			// Iterates by contents.length, so times needs at least as many entries; a time already
			// past makes Timer run that task immediately.
			for (int i = 0; i < contents.length; ++i) {
				long fireTime = times[i];

				if (latestFireTime < fireTime) {
					latestFireTime = fireTime;
				}

				Date date = new Date(fireTime);
				timer.schedule(createNotifyTask(toNotificationId(i), contents[i], fireTime), date);
			}
		}

		return result;
	}
}
