/*
 * Registers this class's native side through initJNI when init runs. Every other method here,
 * including the lifecycle hooks and the tracking calls, has an empty body.
 */
package com.utils.sdk.Adjust;

public class AdjustTrack {

	/**
	 * CommonSDK.init calls this by reflection, and only when ChannelUtils.hasAdjust() is true.
	 */
	public static void init() {
		initJNI();
	}

	public static void initAdjust()
	{

	}

	public static void onResume()
	{

	}

	public static void onPause()
	{}

	private static native void releaseJNI();

	public static void trackEvent(String eventToken, String value)
	{

	}

	public static void NewtrackEvent(String str)
	{


	}
	public static void SetAdjustToken(String token)
	{
	}

    public static void AddPartnerParameter(String key, String value)
    {


	}

	public static void SendTrackEvent()
	{

	}

	private static native void initJNI();
}
