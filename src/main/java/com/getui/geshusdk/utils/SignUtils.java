package com.getui.geshusdk.utils;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.getui.geshusdk.SdkConfig;
import com.getui.geshusdk.TrackState;
import com.getui.geshusdk.db.DBAccessor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignUtils {

  /**
   * Hashes are kept for the life of the process; a null cache is tried again on the next call.
   */
  private static String cachedImeiHash;

  private static String cachedMacHash;

  /**
   * Returns the default for null or non-numeric input, e.g. "12" gives 12 but "1.5" gives
   * defaultValue.
   */
  public static int parseIntOrDefault(String text, int defaultValue) {
    int i;
    try {
      i = Integer.parseInt(text);
    } catch (Exception localException) {
      LogUtils.logException(localException);
      i = defaultValue;
    }
    return i;
  }

  /**
   * Returns null when there is no connection info or the lookup throws.
   */
  public static String getMacAddress() {
    String mac = null;
    try {
      WifiInfo localWifiInfo = ((WifiManager) SdkConfig.context.getSystemService("wifi")).getConnectionInfo();
      if (localWifiInfo != null)
        mac = localWifiInfo.getMacAddress();
    } catch (Exception localException) {
      LogUtils.logException(localException);
    }
    return mac;
  }

  /**
   * Each parameter is appended with '&', so trackUrl must already contain a query part.
   */
  public static String buildSignedUrl(String trackUrl) {
    TelephonyManager localTelephonyManager;
    
    StringBuilder url = new StringBuilder(trackUrl);
    
    // Start - Add T1A Param with md5(mac address)
    
    // cachedMacHash already exists, just append into url
    if (cachedMacHash != null) {
      url.append("&t1a=").append(cachedMacHash);
    } else {
      // if cachedMacHash not exists && mac address passed(cached in global variable), generate t1a by macAddress and append into url
      String macAddress = TrackState.mac;
      if (TextUtils.isEmpty(macAddress))
        macAddress = getMacAddress();
      if (!TextUtils.isEmpty(macAddress)) {
        try {
          // Colons are dropped before hashing, e.g. aa:bb:cc:dd:ee:ff is hashed as aabbccddeeff.
          cachedMacHash = md5Hex(macAddress.replaceAll(":", ""));
        } catch (Exception e) {
          LogUtils.logException(e);
        }
        if (cachedMacHash != null) {
          url.append("&t1a=").append(cachedMacHash);
        }
        // Records the MAC only if none was stored; an empty but non-null value is left as it is.
        if (TrackState.mac == null) {
          TrackState.mac = macAddress;
          DBAccessor.getInstance().saveMac(macAddress);
        }
      }
    }
    
    // End - Add T1A Param with md5(mac address)
    
    // Start - Add T2 Param with md5(IMEI)
    
    // cachedImeiHash already exists, just append into url
    if (cachedImeiHash != null) {
      url.append("&t2=").append(cachedImeiHash);
    } else {
      try {
        localTelephonyManager = (TelephonyManager) SdkConfig.context.getSystemService("phone");
        // If getDeviceId returns null, md5Hex throws, the cache stays null and the next call tries
        // again.
        cachedImeiHash = md5Hex(localTelephonyManager.getDeviceId());
      } catch (Exception localException) {
        LogUtils.logException(localException);
      }
      if (!TextUtils.isEmpty(cachedImeiHash)) {
        url.append("&t2=").append(cachedImeiHash);
      }
    }
    
    // End - Add T2 Param with md5(IMEI)
    
    // Start - ts - signature generation
    
    // Add ts(current timestamp) && os
    url.append("&ts=").append(System.currentTimeMillis()).append("&os=0");
    String sign;
    try {
      // sign = md5(url + "|" + key)
      sign = md5Hex(url.toString() + "|" + "SIGN_KEY_PLACEHOLDER");
    } catch (Exception localException) {
      LogUtils.logException(localException);
      sign = null;
    }
    // The sign covers everything appended before it, so any parameter added after it would be
    // unsigned.
    if (sign != null)
      url.append("&sign=").append(sign);
    return url.toString();
    
    // End - ts - signature generation
  }

  /**
   * Returns 32 lowercase hex chars, or null if MD5 is unavailable; null input throws. Bytes use
   * the platform default charset.
   */
  public static String md5Hex(String text) {
	  
    MessageDigest md = null;
    byte[] btInput;
    String retVal = null;
    
    char[] STR_HEX = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    
    btInput = text.getBytes();
    
    try {
      // get MessageDigest with MD5
      md = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
      LogUtils.logException(localNoSuchAlgorithmException);
    }

    if (md != null) {
      // update MessageDigest
      md.update(btInput);
      // get hash result (byte[])
      byte[] hashBytes = md.digest();
      
      char[] resCharArray = new char[32];
      
      // convert to HEX
      int k = 0;
      for (int i = 0; i < 16; i++) {
    	byte byte0 = hashBytes[i];
        // The mask undoes sign extension: byte 0xA7 becomes int 0xFFFFFFA7, >>> 4 and & 0xF give
        // 0xA, so 'a' then '7'.
        resCharArray[(k++)] = STR_HEX[(byte0 >>> 4 & 0xF)];
        resCharArray[(k++)] = STR_HEX[(byte0 & 0xF)];
      }
      retVal = new String(resCharArray);
    }
    return retVal;
  }
}
