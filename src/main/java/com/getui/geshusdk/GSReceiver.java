package com.getui.geshusdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.getui.geshusdk.db.DBAccessor;
import com.getui.geshusdk.utils.NetworkUtils;
import com.getui.geshusdk.utils.SignUtils;

/**
 * Waits for Wi-Fi to be enabled, then keeps the device MAC and stops listening.
 */
public class GSReceiver extends BroadcastReceiver {

  /**
   * Other Wi-Fi states, or a MAC that can't be read yet, leave the receiver registered.
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
        != WifiManager.WIFI_STATE_ENABLED) {
      return;
    }
    String mac = SignUtils.getMacAddress();
    if (!TextUtils.isEmpty(mac)) {
      TrackState.mac = mac;
      DBAccessor.getInstance().saveMac(mac);
      NetworkUtils.unregisterWifiReceiver();
    }
  }
}
