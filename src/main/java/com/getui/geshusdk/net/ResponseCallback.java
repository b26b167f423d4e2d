/*
 * Receives the result of one request: success, or an error once every attempt has failed.
 */
package com.getui.geshusdk.net;

public interface ResponseCallback {
  void onError(int statusCode, String errorMsg, String url);

  void onSuccess(String url);
}
