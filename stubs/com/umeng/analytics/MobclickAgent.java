/*
 * Stand-in for the analytics SDK's MobclickAgent, which can't be had here (the served 6.x jars
 * lack updateOnlineConfig): the screens report to it, and it records nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
