/*
 * Defines the integer command codes exchanged with the Unity side and sends native results back to
 * it as JSON. Each SendMessageResult overload builds or takes a JSON object with a "cmd" field,
 * and optionally "code" and "data" fields. It then delivers the object's text through
 * UnityPlayer.UnitySendMessage to the OnNativeResult method of the GameManager object. The class
 * keeps no state, so its calls can come in any order.
 */
package com.zenbevio.u3d;

import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeCmd 
{
	//consts cmd
	public static final int CMD_INTENT 				= 1;
	/**
	 * These codes travel as the "cmd" number in the JSON passed to OnNativeResult, so the Unity
	 * side has to use the same values.
	 */
	public static final int CMD_CLIP_TEXT 			= 2;
	public static final int CMD_GET_CLIP_TEXT 		= 3;	
	public static final int CMD_GET_OS_VERSION		= 4;
	public static final int CMD_GET_START_PARAMS	= 5;
	
	public static final int CMD_START_MEDIA    = 6;
	public static final int CMD_STOP_MEDIA     = 7;
	public static final int CMD_PLAY_MEDIA     = 8;
	public static final int CMD_OPEN_PHOTO  = 9;
	public static final int CMD_MEDIA_COMPLE  = 1;
	public static final int CMD_SCHEME_WHATSAPP	= 21;
	public static final int CMD_SYSTEM_SHARE	= 22;
	public static final int CMD_FACEBOOK_RESULT = 104;
	public static final int CMD_FACEBOOK_LOGIN = 121;
	public static final int CMD_FACEBOOK_LOGOUT = 122;
	public static final int CMD_GET_COUNTRY		= 30;
	public static final int CMD_GET_LANGUAGE	= 31;
	public static final int CMD_CLEAN_START_PARAMS = 32;
	public static final int CMD_LOCATION_START 		= 33;
	public static final int CMD_LOCATION_RESULT 	= 34;
	public static final int CMD_REQUEST_PERMISSION  = 35;
	public static final int CMD_CHECK_PHONE		= 84;
	public static final int CMD_GET_IMEI		= 83;
	public static final int CMD_PHOTO_RESULT  = 100;
	public static final int CMD_GG_PAY_RESULT  = 101;
	public static final int CMD_GG_RESULT  = 102;

	public static final int CMD_GG_CONNECT  = 115;
	public static final int CMD_GG_PAY  = 116;
	public static final int CMD_GG_QUERY_LIST  = 117;
	public static final int CMD_GG_QUERY_ORDER  = 118;
	public static final int CMD_GG_FINISH_ORDER  = 119;
	public static final int CMD_GG_LOGIN  = 120;//玩家登陆
	public static final int CMD_GG_LOGOUT  = 123;//玩家登出

	//ext
	public static final int CMD_ISX86_SUPPORT  = 1000;
	public static final int CMD_CPU_PRODUCT  = 1001;
	public static final int CMD_GOOGLE_REFERRER = 1002;
	public static final int CMD_GOOGLE_REFERRER_EX = 1003;

	
	/**
	 * Adds "data" only when szParams is non-null and non-empty; e.g. (3, "abc") sends
	 * {"cmd":3,"data":"abc"}, while (3, null) sends just {"cmd":3}.
	 */
	public static void SendMessageResult(int nCmd, String szParams ) {
		Log.i(Constants.TAG, "SendMessageResult cmd:" + nCmd + "szParams:" + (szParams==null?"":szParams));
		
		JSONObject jsParams = new JSONObject();
        try {
        	jsParams.put("cmd", nCmd);      	
        	if(TextUtils.isEmpty(szParams) == false)
        	{
        		jsParams.put("data", szParams);
        	}       	
        }catch(JSONException e) {
            // A failed put is only printed here, and the object built so far is still sent below.
            e.printStackTrace();
        }
        
        UnityPlayer.UnitySendMessage("GameManager", "OnNativeResult", jsParams.toString());
    }
	
	/**
	 * Works like the two-argument form but always adds "code"; e.g. (101, 0, "") sends
	 * {"cmd":101,"code":0} because the empty data is dropped.
	 */
	public static void SendMessageResult(int nCmd, int nCode,  String szParams ) {
		Log.i(Constants.TAG, "SendMessageResult cmd:" + nCmd + " nCode:" + nCode + " szParams:" + (szParams==null?"":szParams));
		
		JSONObject jsParams = new JSONObject();
        try {
        	jsParams.put("cmd", nCmd);      
        	jsParams.put("code", nCode);
        	if(TextUtils.isEmpty(szParams) == false)
        	{
        		jsParams.put("data", szParams);
        	}       	
        }catch(JSONException e) {
            e.printStackTrace();
        }
        
        UnityPlayer.UnitySendMessage("GameManager", "OnNativeResult", jsParams.toString());
    }
	
	/**
	 * Forwards an already built object unchanged; a null object is logged as an empty string and
	 * nothing reaches Unity.
	 */
	public static void SendMessageResult(JSONObject jsParams ) {
	
		Log.i(Constants.TAG, " SendMessageResult jsParams:" +  (jsParams==null?"":jsParams.toString()));
		
		if(jsParams == null)
			return ;
		
		UnityPlayer.UnitySendMessage("GameManager", "OnNativeResult", jsParams.toString());
    }
	
	 /**
	  * Sends only {"cmd":nCmd} and, unlike the other overloads, writes no log line.
	  */
	 public static void SendMessageResult(int nCmd) {
	        JSONObject jsParams = new JSONObject();
	        try {
	            jsParams.put("cmd", nCmd);
	        }catch(JSONException e) {
	            e.printStackTrace();
	        }
			
			UnityPlayer.UnitySendMessage("GameManager", "OnNativeResult", jsParams.toString());
	    }
	 
	 
}
