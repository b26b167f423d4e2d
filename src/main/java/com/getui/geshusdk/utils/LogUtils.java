/*
 * Static logging entry points that the network and utility code call with caught exceptions and
 * tagged debug text.
 */
package com.getui.geshusdk.utils;

public class LogUtils {

  public static void logException(Exception e) {
  }

  public static void logDebug(String tag, String content) {
  }
}
