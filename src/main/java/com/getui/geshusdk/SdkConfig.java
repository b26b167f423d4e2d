/*
 * Global settings: the application context used by the database, and the debug-log switch.
 */
package com.getui.geshusdk;

import android.content.Context;

public class SdkConfig {
	public static Context context;
	public static boolean debug;// debug模式，默认为false
}
