/*
 * Runs each URL request on a shared pool of two threads, so at most two requests are in flight at
 * once and any further ones wait in the pool's queue.
 */
package com.getui.geshusdk.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestExecutor {

  private static ExecutorService executor = Executors.newFixedThreadPool(2);

  public static void execute(String url, ResponseCallback callback) {
    executor.submit(new RequestTask(callback, url));
  }
}
