/*
 * Connects the game to the Ares platform for the Yunbu channel. onCreate starts platform init and
 * the push agent, and the other lifecycle methods forward to AresSDK. One listener, registered in
 * init_PAY_SDK, turns init, login, logout, payment and account-switch results into toasts and
 * native callbacks. The class also builds analytics events in static fields: StartSetEvent must
 * come before SetEventAtt and SendEvent. It also submits role data, records purchases and reads
 * feature switches from SdkTools.
 */
package com.utils.sdk.yunbu;

import android.content.Intent;
import android.content.res.Configuration;
import android.widget.Toast;

import com.pelmenix.gloryofthrones.AppActivity;
import com.umeng.message.PushAgent;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.DataCallback;
import com.zeus.sdk.base.AresAwardCallback;
import com.zeus.sdk.base.AresExitListener;
import com.zeus.sdk.base.AresInitListener;
import com.zeus.sdk.base.AresPlatform;
import com.zeus.sdk.param.AresToken;
import com.zeus.sdk.param.PayParams;
import com.zeus.sdk.param.UserExtraData;
import com.zeus.sdk.tools.SdkTools;

import java.util.HashMap;
import java.util.Map;

/**
 * Bridge to the Ares platform. SDK screens are opened on the UI thread, and results reach the
 * native callbacks on the GL thread.
 */
public class YunbuSDK {
	/**
	 * Starts true and is only ever assigned true, so every m_isInited check in this class passes,
	 * even before init reports success.
	 */
	private static boolean m_isInited = true;
	/**
	 * Marks a logout requested through call_logout. Only such logouts reach LogoutCallBack, and
	 * onLogout clears the flag each time it runs.
	 */
	private static boolean m_isCallLogout = false;

    /**
     * These are values for SubmitExtraData's type. Only DATA_TYPE_CHOOSE_SERVER changes which
     * fields are filled.
     */
    private static int DATA_TYPE_CHOOSE_SERVER = 1;
    private static int DATA_TYPE_CREATE_ROLE = 2;
    private static int DATA_TYPE_LOGIN = 3;
    private static int DATA_TYPE_LEVEL_UP = 4;
    private static int DATA_TYPE_EXIT_GAME = 5;
	/**
	 * The event under construction. Both fields stay null until the first StartSetEvent, and until
	 * then the send methods do nothing.
	 */
	private static String m_eventID = null;
	private static Map<String, String> m_event = null;
	private static final long INIT_RETRY_DELAY_MS = 5000;
	/**
	 * Each call registers a new listener with AresPlatform. The retry on failure re-enters this
	 * method, which registers another one.
	 */
	private static void init_PAY_SDK(){
		AresPlatform.getInstance().init(AppActivity.instance, new AresInitListener() {
			@Override
			public void onInitResult(int stateCode, String msg) {
				switch (stateCode)
	            {
	        		// Code 1 marks success: the flag is set and a toast is shown.
	        		case 1:
	                   
						m_isInited = true;
						Toast.makeText(AppActivity.instance, "初始化成功", Toast.LENGTH_LONG).show();
						break;
						
					// Each failure calls init_PAY_SDK again after INIT_RETRY_DELAY_MS, with no limit.
					// Retries continue until some code other than 2 arrives.
					case 2: //初始化失败
						Toast.makeText(AppActivity.instance, "初始化失败", Toast.LENGTH_LONG).show();
						// The retry is posted to AppActivity.handler rather than run inline, so
						// the delay does not block the listener's thread.
						AppActivity.handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								init_PAY_SDK();
							}
						}, INIT_RETRY_DELAY_MS);
						break;
					default:
						break;
				} 
			}

			@Override
			public void onLoginResult(int stateCode, final AresToken data) {
				// Code 4 forwards the user id and token to native code on the GL thread. Code 5
				// opens login again through call_login. Other codes are ignored.
				switch (stateCode) {
				case 4:
					AppActivity.instance.glView.runOnGLThread(new Runnable() {
						
						@Override
						public void run() {
							LoginCallBack(data.getUserID().toString(), data.getToken());
						}
					});
					break;

				case 5:
					call_login();
					break;
				}
			}
			@Override
			public void onLogout() {
				// Logouts started by the SDK itself, with the flag false, produce no native
				// callback.
				if(m_isCallLogout){
					AppActivity.instance.glView.runOnGLThread(new Runnable() {
		    			
		    			@Override
		    			public void run() {
		    				LogoutCallBack();
		    			}
		    		});
				}
				m_isCallLogout = false;
			}


			@Override
			public void onPayResult(int stateCode, final String msg) {
					
				// Toasts are shown only for codes 10, 11, 33 and 34. The native result follows for
				// every code and is true only for 10; for example, 33 shows a toast and reports
				// false, and an unlisted code reports false with no toast.
				switch (stateCode)
		            {
		                case 10: //支付成功
		                	Toast.makeText(AppActivity.instance, "支付成功", Toast.LENGTH_LONG).show();
		                	break;
		                case 11: //支付失败
		                	Toast.makeText(AppActivity.instance, "支付失败", Toast.LENGTH_LONG).show();
		                	break;
		                case 33: //支付取消
		                	Toast.makeText(AppActivity.instance, "支付取消", Toast.LENGTH_LONG).show();
		                	break;
		                case 34: //未知错误
		                	Toast.makeText(AppActivity.instance, "未知错误", Toast.LENGTH_LONG).show();
		                	break;
		            }
					AppActivity.instance.glView.runOnGLThread(new Runnable() {
		    			
		    			@Override
		    			public void run() {
		    				CallPayResult(stateCode == 10);
		    			}
		    		});
				
			}
			@Override
			public void onSwitchAccount(final AresToken data) {
	    		// Every account switch is forwarded, with no code check.
	    		AppActivity.instance.glView.runOnGLThread(new Runnable() {
	    			
	    			@Override
	    			public void run() {
	    				SwitchAccountCallBack(data.getUserID().toString(), data.getToken());
	    			}
	    		});
	    		
			}
		});
	}


	/**
	 * The map is not cleared after sending, so a second SendEvent resends the same id and
	 * attributes.
	 */
	public static void SendEvent()
	{
		if(m_event!=null&&m_eventID!=null) {
			AresAnalyticsAgent.onEvent(m_eventID, m_event);
		}
	}

	/**
	 * Same guard as SendEvent, but the numeric value is attached to the event.
	 */
	public static void SendEventValue(int value)
	{
		if(m_event!=null&&m_eventID!=null) {
			AresAnalyticsAgent.onEventValue(m_eventID, m_event, value);
		}
	}

	/**
	 * Replaces the map, so attributes set but not yet sent for the previous event are dropped.
	 */
	public static void StartSetEvent(String eventID)
	{
		m_eventID = eventID;
		m_event = new HashMap<String, String>();
	}

	public static void SetEventAtt(String key, String value)
	{
		// Attributes set before any StartSetEvent are dropped; a repeated key overwrites the
		// earlier value.
		if(m_event!=null) {
			m_event.put(key, value);
		}
	}



	/**
	 * Sends an id-only event and leaves the event under construction untouched.
	 */
	public static void SendCountEvent(String eventID)
	{
		AresAnalyticsAgent.onEvent(eventID);
	}


	public static boolean CheckIsTestEnv()
	{
		return SdkTools.isTestEnv();
	}
	public static void RecordPay(String price, String coin)
	{
		// Both strings are parsed as doubles; a non-numeric or empty string throws
		// NumberFormatException to the caller.
		AresAnalyticsAgent.pay(Double.parseDouble(price),Double.parseDouble(coin),9);
	}
	public static String GetChannelName()
	{
		return SdkTools.getChannelName();
	}
	public static void SetPlayerLevel(int value)
	{
		AresAnalyticsAgent.onPlayerLevel(value);
	}

	/**
	 * Each switch is looked up by its key string in SdkTools.
	 */
	public static boolean CheckSwtich_ShowEntrance()
	{
		return SdkTools.swichState("showMarket");
	}
	public static boolean CheckSwtich_ShowGet()
	{
		return SdkTools.swichState("showBuy");
	}
	public static boolean CheckSwtich_ShowLogin()
	{
		return SdkTools.swichState("showLogin");
	}

	public static void GoToQQChat(String Key)
	{
		if( m_isInited ){
			if(!SdkTools.skipQQChat(Key))
			{
				
			}
		}
	}
	
	public static void JoinQQGroup(String Key)
	{
		
		if( m_isInited ){
			if(!SdkTools.joinQQGroup(Key))
			{
				
			}
		}
	}

	public static void GoToMarket(){
		if( m_isInited )
			SdkTools.gotoMarket(new AresAwardCallback() {
				@Override
				public void onAward(String result) {
				}
			});
	}


	public static void useRedemptionCode(String code)
	{
		if( m_isInited )
			SdkTools.useRedemptionCode(code, new DataCallback<String>() {
				@Override
				public void onSuccess(String result) {

				}

				@Override
				public void onFailed(int errCode, String errMsg) {

				}
			});
	}

	/**
	 * When the platform reports the game should exit, ShowExitGame runs on the GL thread.
	 */
	public static void call_exit(){
		if( m_isInited ){
			
			AresPlatform.getInstance().exitSDK(new AresExitListener() {
				@Override
				public void onGameExit() {
					AppActivity.instance.glView.runOnGLThread(new Runnable() {
		    			
		    			@Override
		    			public void run() {
		    				ShowExitGame();
		    			}
		    		});
				}
			});
		}
	}
	public static void call_login(){
		if( m_isInited )
		{
			// Login is opened on the UI thread; the outcome arrives later through onLoginResult.
			AppActivity.instance.runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	            	AresPlatform.getInstance().login(AppActivity.instance);
	            }
	        });
		}
	}
	/**
	 * For type 1 only the type and server fields are set. Any other type also sets the role fields
	 * and parses moneyNum, tm and levelUpTime, so an empty or non-numeric value throws
	 * NumberFormatException before anything is submitted.
	 */
	public static void SubmitExtraData(int type,String serverID,String serverName,String roleID,String roleName,String roleLevel,String moneyNum,String VIPLevel, String tm,String levelUpTime){
    	final UserExtraData mExtraData = new UserExtraData();
    	mExtraData.setDataType(type);
    	mExtraData.setServerID(serverID);
    	mExtraData.setServerName(serverName);
    	if(type != DATA_TYPE_CHOOSE_SERVER){
    		mExtraData.setMoneyNum(Integer.parseInt(moneyNum));
    		mExtraData.setRoleID(roleID);
    		mExtraData.setRoleName(roleName);
    		mExtraData.setRoleLevel(roleLevel);
        	mExtraData.setRoleCreateTime(Long.parseLong(tm));
        	mExtraData.setRoleLevelUpTime(Long.parseLong(levelUpTime));
    	}
    	AresPlatform.getInstance().submitExtraData(mExtraData);
    }
	
	public static void call_logout() {
		if (m_isInited) {
			// The flag is set before logout is requested so that onLogout sees it even if the
			// platform reports back inside that call.
			m_isCallLogout = true;
			AresPlatform.getInstance().logout();
		}
	}
    /**
     * The buy count is fixed at 1 and rate becomes the coin count. The params are built on the
     * calling thread and handed to pay on the UI thread; the result comes back through
     * onPayResult.
     */
    public static void call_pay(String orderID,String productID,String productName,String productDes,int price,int rate,String extra){
    	if( m_isInited ){
    		
    		final PayParams m_myPayParams = new PayParams();
    		m_myPayParams.setOrderID(orderID);
    		m_myPayParams.setBuyNum(1);
    		m_myPayParams.setCoinNum(rate);
    		m_myPayParams.setExtraMessage(extra);
            m_myPayParams.setPrice(price);
            m_myPayParams.setProductId(productID);
            m_myPayParams.setProductName(productName);
            m_myPayParams.setProductDesc(productDes);   
    		AppActivity.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	AresPlatform.getInstance().pay(AppActivity.instance, m_myPayParams);
                }
            });
    		
    	}
    }

	/**
	 * All of these are called on the GL thread from the listener or the exit callback.
	 */
	private static native void CallPayResult(boolean success);
	private static native void LoginCallBack(String userID, String session);
	private static native void LogoutCallBack();
	private static native void SwitchAccountCallBack(String userID, String session);
	private static native void ShowExitGame();

	private static native void releaseJNI();

	private static native void initJNI();

	/**
	 * Registers only the native side; the Ares platform is set up later, in onCreate.
	 */
	public static void init() {
		initJNI();
	}
	
	public static void onCreate() {
		
		// Platform init is started before AresSDK's own onCreate, and the Umeng push agent is
		// started after it.
		init_PAY_SDK();
		AresSDK.getInstance().onCreate();
		 
		PushAgent mPushAgent = PushAgent.getInstance(AppActivity.instance);
		mPushAgent.onAppStart();
	}

	public static void onPause() {
		AresSDK.getInstance().onPause();
	}

	public static void onDestroy() {
		AresSDK.getInstance().onDestroy();
	}
	
	public static void onStart(){
		AresSDK.getInstance().onStart();
	}
	
	/**
	 * Forwards the result to AresSDK and reports it as not handled in every case, so CommonSDK
	 * returns false when it reaches Yunbu.
	 */
	public static boolean onActivityResult(int Request, int Result, Intent data) { 
		AresSDK.getInstance().onActivityResult(Request, Result, data); 
		return false;
	}
	public static void onNewIntent(Intent newIntent) {
		AresSDK.getInstance().onNewIntent(newIntent);
	}
	public static void onConfigurationChanged(Configuration newConfig){
		AresSDK.getInstance().onConfigurationChanged(newConfig);
	}
	public static void onStop(){
		AresSDK.getInstance().onStop();
	}
	public static void onRestart(){
		AresSDK.getInstance().onRestart();
	}
	public static void onResume(){
		AresSDK.getInstance().onResume();
	}
	public static void onRequestPermissionsResult(
			int requestCode,
			String[] permissions,
			int[] grantResults){
		// The AresSDK method name is onRequestPermissionResult, singular, unlike this wrapper's
		// name.
		AresSDK.getInstance().onRequestPermissionResult(requestCode,permissions,grantResults);
	}
	
}
