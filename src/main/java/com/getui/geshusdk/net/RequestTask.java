/*
 * Performs one HTTP GET for a URL on a pool thread, retrying when an attempt throws and reporting
 * the outcome to an optional callback.
 */
package com.getui.geshusdk.net;

import com.getui.geshusdk.utils.LogUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

final class RequestTask implements Runnable {

  final ResponseCallback callback;

  final String url;

  RequestTask(ResponseCallback callback, String url) {
    this.callback = callback;
    this.url = url;
  }

  // Up to three attempts; the error callback fires once all of them have failed.
  @Override
  public void run() {
    for (int i = 0; ; i++) {
      // Passes 0, 1 and 2 each make a request, pass 3 makes none and only continues, and pass 4
      // fails this test and falls through to the error report.
      if (i <= 3) {
        if (i != 3)
          try {
            HttpClient localHttpClient = new DefaultHttpClient();
            try {
              HttpGet localHttpGet = new HttpGet(this.url);
              HttpResponse localHttpResponse = localHttpClient.execute(localHttpGet);
              // Only a 200 response has its body read and logged, but any status returned without
              // an exception counts as success below and ends the loop.
              if (localHttpResponse.getStatusLine().getStatusCode() == 200)
                LogUtils.logDebug("GSMonitor", EntityUtils.toString(localHttpResponse.getEntity(), "utf-8"));
              if (this.callback != null)
                this.callback.onSuccess(this.url);
              return;
            } finally {
              // closes this attempt's connection, read to its end or not
              localHttpClient.getConnectionManager().shutdown();
            }
          } catch (Exception localException) {
            LogUtils.logException(localException);
          }
        continue;
      }
      // Reached only after all three attempts threw; -1 stands in for the status because no
      // response was obtained.
      if (this.callback != null)
        this.callback.onError(-1, "IOException", this.url);
      return;
    }
  }
}
