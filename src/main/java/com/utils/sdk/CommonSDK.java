/*
 * Forwards activity lifecycle events and SDK requests to optional bridge classes. Each bridge is
 * found by class name through reflection and invoked only when the matching ChannelUtils flag is
 * set. Because bridges are reached by name, a build can leave a bridge class out and still
 * compile; a missing class or a failed call ends up in a caught exception that is printed. Each
 * lifecycle method reaches only the bridges listed in it, mostly the Yunbu bridge. The few calls
 * made without reflection (dialing, exit) go straight to AppActivity.instance.
 */
package com.utils.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.pelmenix.gloryofthrones.AppActivity;
import com.pelmenix.gloryofthrones.ChannelUtils;
import com.utils.tools.CommonTools;

public class CommonSDK {
	// Class names of the optional SDK bridges, loaded by reflection
	private static String FB_CLASS_NAME = "com.utils.sdk.facebook.FacebookTools";
	/**
	 * GP_CLASS_NAME is gated by hasGoogle, while GP_PLUS_CLASS_NAME is gated by the separate
	 * hasGooglePlus flag.
	 */
	private static String GP_CLASS_NAME = "com.utils.sdk.google.GoogleUtils";
	private static String GP_PLUS_CLASS_NAME = "com.utils.sdk.googleplus.GooglePlusTrack";

	private static String ADJUST_CLASS_NAME = "com.utils.sdk.Adjust.AdjustTrack";
	private static String YUNBU_CLASS_NAME = "com.utils.sdk.yunbu.YunbuSDK";
	private static String HELPSHIFT_CLASS_NAME = "com.utils.sdk.helpshift.helpshiftTrack";

	private static String CAFE_CLASS_NAME = "com.utils.sdk.cafe.CafeSDK";

	public static void init() {
		initJNI();
		// All bridges share one try block, so the first exception stops the rest. For example, if
		// the Facebook class cannot be loaded, the Google Plus, Adjust, Yunbu, helpshift and Cafe
		// bridges are not initialized.
		try {
			if (ChannelUtils.hasFacebook())
				Class.forName(FB_CLASS_NAME).getMethod("init").invoke(null);
			if (ChannelUtils.hasGooglePlus())
				Class.forName(GP_PLUS_CLASS_NAME).getMethod("init").invoke(null);
			if(ChannelUtils.hasGoogle())
			{
				Class.forName(GP_CLASS_NAME).getMethod("init").invoke(null);

			}
			if (ChannelUtils.hasAdjust())
				Class.forName(ADJUST_CLASS_NAME).getMethod("init").invoke(null);
			
			if(ChannelUtils.hasYunbu())
			{
				Class.forName(YUNBU_CLASS_NAME).getMethod("init").invoke(null);
			}
			// The helpshift bridge is started under the Google channel flag; no check of its own
			// is made.
			if(ChannelUtils.hasGoogle())
			{
				Class.forName(HELPSHIFT_CLASS_NAME).getMethod("init").invoke(null);
			}
			if(ChannelUtils.hasCafe())
				Class.forName(CAFE_CLASS_NAME).getMethod("init").invoke(null);

		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	/**
	 * Bridges are asked in order: Facebook, Google Plus, then Yunbu. The first one that returns
	 * true ends the search. The result is false when no bridge claims the result or when any call
	 * throws. The Yunbu bridge's version returns false in every case.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The Intent type is resolved by name only to build the parameter list for getMethod.
			// The list must match the bridge's signature exactly, or getMethod throws.
			Class<?> c = Class.forName("android.content.Intent");
			if (ChannelUtils.hasFacebook()) {
				boolean ret = (boolean)Class.forName(FB_CLASS_NAME).getMethod("onActivityResult",int.class, int.class, c).invoke(null, requestCode,
						resultCode, data);
				if (ret)
					return ret;
			}
			
			if (ChannelUtils.hasGooglePlus()) {
				boolean ret = (boolean)Class.forName(GP_PLUS_CLASS_NAME).getMethod("onActivityResult",int.class, int.class, c).invoke(null, requestCode,
						resultCode, data);
				if (ret)
					return ret;
			}

			if(ChannelUtils.hasYunbu())
			{
				boolean ret = (boolean)Class.forName(YUNBU_CLASS_NAME).getMethod("onActivityResult",int.class, int.class, c).invoke(null, requestCode,
						resultCode, data);
				if (ret)
					return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public static void onConfigurationChanged(Configuration newConfig){
		try{
			if(ChannelUtils.hasYunbu())
			{
				// The parameter type must be exactly Configuration for getMethod to find the Yunbu
				// method.
				Class.forName(YUNBU_CLASS_NAME).getMethod("onConfigurationChanged",Class.forName("android.content.res.Configuration")).invoke(null, newConfig);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * savedInstanceState is not passed on; each bridge's onCreate takes no arguments.
	 */
	public static void onCreate(Bundle savedInstanceState) {

		try {
			if (ChannelUtils.hasFacebook())
				Class.forName(FB_CLASS_NAME).getMethod("onCreate").invoke(null);
			
			// Yunbu's onCreate starts its platform initialization and push agent, so Yunbu results
			// depend on this call being made.
			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onCreate").invoke(null);
			
			if (ChannelUtils.hasCafe())
				Class.forName(CAFE_CLASS_NAME).getMethod("onCreate").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onDestroy() {
		try {
			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onDestroy").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onNewIntent(Intent intent){
		try {
			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onNewIntent", Class.forName("android.content.Intent")).invoke(null, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adjust runs first in the shared try block, so a failure there skips Yunbu's onPause.
	 */
	public static void onPause() {
		try {
			if (ChannelUtils.hasAdjust()) {
				Class.forName(ADJUST_CLASS_NAME).getMethod("onPause").invoke(null);
			}
			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onPause").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onRequestPermissionsResult(
			int requestCode,
			String[] permissions, 
			int[] grantResults){
		try {
			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onRequestPermissionsResult", int.class, String[].class, int[].class).invoke(null, requestCode,permissions,grantResults);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onRestart(){
		try {
			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onRestart").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void onResume() {
		try {
			if (ChannelUtils.hasFacebook())
				Class.forName(FB_CLASS_NAME).getMethod("onResume").invoke(null);
			if (ChannelUtils.hasAdjust()) {
				Class.forName(ADJUST_CLASS_NAME).getMethod("onResume").invoke(null);
			}

			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onResume").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void onStart(){
		try {

			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onStart").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public static void onStop(){
		try {
			if (ChannelUtils.hasYunbu())
				Class.forName(YUNBU_CLASS_NAME).getMethod("onStop").invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the lifecycle methods, each of these single-bridge calls has its own try block, and
	 * no exception reaches the caller.
	 */
	public static void SetAdjustToken(String token) {
		if (ChannelUtils.hasAdjust()) {
			try {
				Class.forName(ADJUST_CLASS_NAME).getMethod("SetAdjustToken", String.class).invoke(null, token);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void InitAdjust() {
		if (ChannelUtils.hasAdjust()) {
			try {
				Class.forName(ADJUST_CLASS_NAME).getMethod("initAdjust").invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void GP_GetAccountPermissionCallback(boolean ret) {
		if (ChannelUtils.hasGooglePlus()) {
			try {
				Class.forName(GP_PLUS_CLASS_NAME).getMethod("GetAccountPermissionCallback", boolean.class).invoke(null,
						ret);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This class never assigns it. GetGcmToken returns it for Umeng channels when no Google token
	 * was returned.
	 */
	public static String m_UmengPushToken = "";

	/**
	 * Returns an empty string when the Google channel is off or the reflective call throws.
	 * Otherwise it returns whatever the bridge returns.
	 */
	public static String GetGoogleADID() {

		if (ChannelUtils.hasGoogle()) {
			try {
				return (String) Class.forName(GP_CLASS_NAME).getMethod("GetGoogleADID").invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";

	}
	
	
	/**
	 * Google takes precedence over Umeng. If the Google call throws, control falls through to the
	 * Umeng check. For example, with both flags set and a failing Google bridge, m_UmengPushToken
	 * is returned.
	 */
	public static String GetGcmToken() {
		
		if (ChannelUtils.hasGoogle()) {
			try {
				return (String) Class.forName(GP_CLASS_NAME).getMethod("GetGcmToken").invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(ChannelUtils.hasUmeng())
		{
			return m_UmengPushToken;
		}
		
		return "";
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
	 * FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started from AppActivity.instance.
	 */
	public static void CallPhone(String phoneNumber){
		Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.instance.startActivity(intent);
	}

	/**
	 * The back-press handler is posted to the GL thread so the Lua side runs there rather than on
	 * the caller's thread.
	 */
	public static void Call_Exit(){
		AppActivity.instance.glView.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				CommonTools.callLuaPressBack();
			}});
	}

	/**
	 * These native methods are declared for the JNI bridge; initJNI is the first call in init.
	 */
	private static native void releaseJNI();

	private static native void initJNI();
}
