/*
 * Collects pending local pushes in a static map keyed by message text, then packs them into an
 * intent that starts NotificationService, but only while the BUILD or COMBAT preference switch is
 * on. init must run before addLocalPush, cancelAllLocalPush or release, because the map is created
 * there, and release sets it back to null. setLocalPushSwitch writes the two switches that
 * buildServiceIntent reads. stopNotificationService removes posted notifications and stops the
 * service.
 */
package com.utils.localnotification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pririvo.GameApplication;
import com.pelmenix.gloryofthrones.AppActivity;
import com.utils.tools.DataTools;
import com.utils.tools.LogUtils;

import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;

public class NotificationHelper {

	/**
	 * key为内容，value为发送时间(毫秒)
	 */
	private static HashMap<String, Long> pendingPushes;

	public static void init() {
		pendingPushes = new HashMap<String, Long>();

		initJNI();
	}

	public static void addLocalPush(String content, long elapsedRealtime) {
		LogUtils.logWarning(
				"NotificationHelper",
				String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s",
						content, new Date(System.currentTimeMillis()).toLocaleString(),
						new Date(elapsedRealtime).toLocaleString()));
		// The time is stored unchanged; the service schedules it as an absolute java.util.Date, so
		// it is used as epoch milliseconds.
		pendingPushes.put(content, elapsedRealtime);
	}

	public static void startNotificationService() {
		Intent intent = buildServiceIntent();
		if (intent != null)
			GameApplication.m_gameApplication.startService(intent);
	}

	public static Intent buildServiceIntent() {
		Intent intent = null;
		// Returns null when the map is null (before init or after release), when it is empty, or
		// when both switches are off; startNotificationService then starts nothing.
		if (pendingPushes != null && !pendingPushes.isEmpty()){
			
			final SharedPreferences prefs = DataTools.getPrefs();
			boolean isEnableBuild = prefs.getBoolean("BUILD", false);
			boolean isEnableCombat = prefs.getBoolean("COMBAT", false);
			if(isEnableBuild || isEnableCombat == true){
			// Builds parallel arrays where contents[i] pairs with times[i]; the order follows
			// HashMap iteration, and the service derives notification ids from these indexes.
			int size = pendingPushes.keySet().size();
			String[] contents = new String[size];
			long[] times = new long[size];

			Iterator<String> iter = pendingPushes.keySet().iterator();
			int i = 0;
			while (iter.hasNext()) {
				String content = iter.next();
				contents[i] = content;
				times[i] = pendingPushes.get(content);

				++i;
			}

			intent = new Intent(GameApplication.m_gameApplication,
					NotificationService.class);
			intent.putExtra("NOTIFICATION_CONTENTS", contents);
			intent.putExtra("NOTIFICATION_TIMES", times);
			}
		}
		return intent;

	}

	public static void cancelAllLocalPush() {
		LogUtils.logWarning("NotificationHelper",
				"cancelAllLocalPush");
		// Empties only the queue; timers already running in the service keep firing until
		// stopNotificationService.
		pendingPushes.clear();
	}

	public static void stopNotificationService() {
		NotificationManager notificationManager = (NotificationManager) GameApplication.m_gameApplication
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Stopping the service runs its onDestroy, which cancels the timer so no queued
		// notification fires afterwards.
		notificationManager.cancelAll();
		Intent intent = new Intent(GameApplication.m_gameApplication,
				NotificationService.class);
		GameApplication.m_gameApplication.stopService(intent);
	}

	public static void release() {
		// releaseJNI runs later on the GL thread, while the map below is cleared at once on the
		// caller's thread.
		AppActivity.instance.glView.runOnGLThread(new Runnable() {
		
			public void run() {
				releaseJNI();
			}
		});


		if (pendingPushes.size() > 0)
			pendingPushes.clear();
		pendingPushes = null;
	}

	private native static void initJNI();

	private native static void releaseJNI();
	
	public static void setLocalPushSwitch(String key,boolean isEnable) {
		LogUtils.logWarning("NotificationHelper",
				String.format("setLocalPushSwitch, type: %s, enabled: %s",
						key, isEnable));
		// Any other key is ignored, so these two are the only switches.
		if(key.equals("BUILD")){
			DataTools.putBooleanPref("BUILD",isEnable);
		}else if(key.equals("COMBAT")){
			DataTools.putBooleanPref("COMBAT",isEnable);
		}
	}
}
