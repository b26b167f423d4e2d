/*
 * Keeps device and session values in static fields that init fills from MainActivity and stored
 * preferences. setPublic then writes them, with per-call values, into a request JSON object. init
 * must run first; otherwise the fields are null, and org.json drops a key put with null.
 */
package com.talvirio.xiaoxianshenghuo.utils;

import android.content.Context;

import com.talvirio.xiaoxianshenghuo.MainActivity;
import com.talvirio.xiaoxianshenghuo.R;
import com.talvirio.xiaoxianshenghuo.getValue;

import org.json.JSONException;
import org.json.JSONObject;

public class HasSdk {
	public static String client_id;
	public static String token;
	public static String brand;
	public static String os;
	public static String screen;
	public static String app_version;
	public static void init(Context context,getValue getvalue){
		client_id=MainActivity.client_id;
		token=getvalue.getPreference("token");
		brand=getvalue.getPreference("pinpai");
		// "android" is joined directly to the stored xitonghao value with no separator.
		os="android"+getvalue.getPreference("xitonghao");
		screen=getvalue.getPreference("fenbianlv");
		app_version=MainActivity.getAppVersionName(context);
	}
	public static void setPublic(String action,JSONObject jsonobj,Context context)throws JSONException {
		jsonobj.put("client_id", client_id);
		jsonobj.put("action", action);
		jsonobj.put("device", "2");
		jsonobj.put("token",token);
		// Channel, api_version and network are read on every call, not cached.
		jsonobj.put("channel", context.getResources().getString(R.string.channel));
		jsonobj.put("app_version", app_version);
		jsonobj.put("api_version", context.getResources().getString(R.string.apiversion));
		jsonobj.put("network", MainActivity.getNetworkType(context));
		jsonobj.put("brand", brand);
		jsonobj.put("os", os);
		jsonobj.put("screen", screen);
	}
}
