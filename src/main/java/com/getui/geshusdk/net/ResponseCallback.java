package com.getui.geshusdk.net;

/**
 * Called on a pool thread; both methods receive the requested URL.
 */
public interface ResponseCallback {
  void onError(int paramInt, String paramString1, String paramString2);

  void onSuccess(String paramString);
}
