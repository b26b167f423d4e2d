/*
 * Answers permission and connectivity questions against the app context held in SdkConfig, and
 * manages one shared GSReceiver for wifi state changes. registerWifiReceiver registers only while
 * no MAC is cached in TrackState and both wifi permissions are granted. It records success in a
 * flag, so that unregisterWifiReceiver skips the call when registration never happened.
 * checkRequiredPermissions tests four permissions in a fixed order and returns false at the first
 * missing one.
 */
package com.getui.geshusdk.utils;

import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.getui.geshusdk.GSReceiver;
import com.getui.geshusdk.SdkConfig;
import com.getui.geshusdk.TrackState;

public class NetworkUtils {
  /**
   * One receiver instance for the process, so register and unregister always refer to the same
   * object.
   */
  private static GSReceiver receiver = new GSReceiver();

  private static boolean wifiReceiverRegistered = false;

  /**
   * Register BroadcastReceiver to listen to WIFI_STATE_CHANGED
   */
  public static void registerWifiReceiver() {
    try {
      // A non-empty TrackState.mac skips registration entirely and leaves the flag false.
      if (TextUtils.isEmpty(TrackState.mac)) {
        // Check android.permission.CHANGE_WIFI_STATE && android.permission.ACCESS_WIFI_STATE
        if (hasWifiPermissions()) {
          IntentFilter localIntentFilter = new IntentFilter();
          localIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
          SdkConfig.context.registerReceiver(receiver, localIntentFilter);
          // Set only after registerReceiver returns, so a registration that throws leaves the flag
          // false and unregister does nothing.
          wifiReceiverRegistered = true;
        }
      }
    } catch (Exception localException) {
      LogUtils.logException(localException);
    }
  }
  
  private static boolean hasPermission(String permission) {
    PackageManager localPackageManager = SdkConfig.context.getPackageManager();
    // Checks the grant for this app's own package name; anything other than PERMISSION_GRANTED
    // counts as missing.
    return localPackageManager.checkPermission(permission, SdkConfig.context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Unregister BroadcastReceiver if it is registered
   */
  public static void unregisterWifiReceiver() {
    // The flag is not cleared after unregistering, so a repeated call reaches unregisterReceiver
    // again, and any exception it throws is caught and logged.
    if (wifiReceiverRegistered) {
      try {
        SdkConfig.context.unregisterReceiver(receiver);
      } catch (Exception localException) {
        LogUtils.logException(localException);
      }
    }
  }

  /**
   * Check required permissions: android.permission.INTERNET;
   * android.permission.READ_PHONE_STATE; android.permission.ACCESS_NETWORK_STATE;
   * android.permission.ACCESS_WIFI_STATE;
   */
  public static boolean checkRequiredPermissions() {
    // android.permission.INTERNET
    if (!hasPermission("android.permission.INTERNET")) {
      // The error log is written only when SdkConfig.debug is set; false is returned either way.
      if (SdkConfig.debug) {
        Log.e("GSMonitor", "android.permission.INTERNET missing.");
      }
    	return false;
    }
    // android.permission.READ_PHONE_STATE
    else if (!hasPermission("android.permission.READ_PHONE_STATE")) {
      if (SdkConfig.debug) {
        Log.e("GSMonitor", "android.permission.READ_PHONE_STATE missing.");
      }
      return false;
    }
    // android.permission.ACCESS_NETWORK_STATE
    else if (!hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
      if (SdkConfig.debug) {
        Log.e("GSMonitor", "android.permission.ACCESS_NETWORK_STATE missing.");
      }
      return false;
    }
    // android.permission.ACCESS_WIFI_STATE
    else if (!hasPermission("android.permission.ACCESS_WIFI_STATE")) {
        if (SdkConfig.debug) {
          Log.e("GSMonitor", "android.permission.ACCESS_WIFI_STATE missing.");
        }
        return false;
    }
    else {
      return true;
    }
  }

  /**
   * Check android.permission.CHANGE_WIFI_STATE && android.permission.ACCESS_WIFI_STATE
   */
  public static boolean hasWifiPermissions() {
    // Gate used by registerWifiReceiver; ACCESS_WIFI_STATE is also one of the four permissions
    // that checkRequiredPermissions requires.
    return hasPermission("android.permission.CHANGE_WIFI_STATE") && 
      hasPermission("android.permission.ACCESS_WIFI_STATE");
  }
  
  /**
   * Check network availability
   */
  public static boolean isNetworkAvailable() {
    NetworkInfo localNetworkInfo = ((ConnectivityManager) SdkConfig.context.
      getSystemService("connectivity")).getActiveNetworkInfo();
    // With no active network, getActiveNetworkInfo gives null, which is reported as unavailable
    // rather than throwing.
    return (localNetworkInfo != null) && (localNetworkInfo.isAvailable());
  }
}
