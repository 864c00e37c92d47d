/*
 * Holds a response count that is set from Bundle messages sent to countHandler, plus a handler
 * that ignores every message. init registers the native side. GetHelpShiftNewResponseCount returns
 * 0 no matter what m_HelpNews holds, and the remaining methods have empty bodies.
 */
package com.utils.sdk.helpshift;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class helpshiftTrack {
	private static String TAG = "helpshiftTrack";

	/**
	 * Written only by countHandler; no method in this class reads it.
	 */
	public static int m_HelpNews = 0;
	/**
	 * The no-argument Handler is created during static initialization, so it binds to the looper
	 * of the thread that first loads this class.
	 */
	public static Handler countHandler = new Handler(){

		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// msg.obj must be a Bundle, or the cast throws. A Bundle without a "value" int gives
			// 0.
			m_HelpNews = ((Bundle) msg.obj).getInt("value");
		}
	};

	public static Handler failHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){}
	};


	public static void InitHelpShift()
	{}

	public static void SetUserInHelpShift(String userID)
	{}


	public static void showHelpShift()
	{}

	public static void showHelpShiftContantUs( String[] params)
	{
	}
	public static int GetHelpShiftNewResponseCount()
	{
		return 0;
	}
	public static void init() {
		initJNI();
	}
	private static native void releaseJNI();

	private static native void initJNI();
}
