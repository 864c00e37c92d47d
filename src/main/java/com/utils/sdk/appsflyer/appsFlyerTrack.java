/*
 * Registers this class's native side through initJNI in init; setUserId, trackEvent and
 * trackInstall have empty bodies.
 */
package com.utils.sdk.appsflyer;

public class appsFlyerTrack {

	public static void init() {
		initJNI();
	}

	public static void setUserId(String userId)
	{
	}

	private static native void releaseJNI();

	public static void trackEvent(String _eventName, String _eventValue, String _eventRevenue)
	{
	}

	public static void trackInstall()
	{
	}

	private static native void initJNI();
}
