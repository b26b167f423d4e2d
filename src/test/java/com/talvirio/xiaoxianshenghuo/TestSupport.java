package com.talvirio.xiaoxianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * What the tests and the start share: the shop stand-in as the JVM's proxy, its data file, and a
 * bounded wait that lets worker threads post to the main thread.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the shop stand-in on the data file and points the JVM's HTTP proxy at it.
	 */
	public static ShopServer startShop(File data) throws Exception {
		ShopServer server = ShopServer.start(data);
		server.useAsProxy();
		return server;
	}

	/**
	 * Points the JVM's HTTP proxy at a new server that answers every request with the text and
	 * status 200, as a network's sign-in page does; ShopServer.useAsProxy() points it back.
	 */
	public static HttpServer answerAll(String text) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = text.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	/**
	 * The stand-in's own data file, parsed, for a test to change and write with {@link #write}.
	 */
	public static JSONObject defaultData() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(ShopServer.defaultDataFile().toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Writes the data to a new file beside which the stand-in finds the update package.
	 */
	public static File write(JSONObject data) throws Exception {
		File dir = Files.createTempDirectory("shop").toFile();
		Files.copy(new File(ShopServer.defaultDataFile().getParentFile(), "update.apk").toPath(), new File(dir, "update.apk").toPath());
		File file = new File(dir, "shop-data.json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Runs the main looper until the condition holds; fails after 20 seconds.
	 */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the action, then waits up to 10 seconds each for the threads that it started.
	 */
	public static void runAndJoinItsThreads(Runnable action) throws InterruptedException {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(worker)) {
				worker.join(10000);
			}
		}
	}

	/**
	 * The height of the list's header (position 0) as the list lays it out.
	 */
	public static int headerHeight(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getFirstVisiblePosition());
		return list.getChildAt(0).getHeight();
	}

	/**
	 * Pulls the view by the drag twice, offline and then through a sign-in page that answers no
	 * JSON, waiting for each pull's toast; then points the proxy back at the shop.
	 */
	public static void pullOfflineThenThroughASignInPage(ShopServer shop, View pull, float... ys) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) pull.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		drag(pull, ys);
		await(() -> "请检查您的网络设置!".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(cm).setActiveNetworkInfo(online);
		HttpServer portal = answerAll("<html>sign in</html>");
		drag(pull, ys);
		await(() -> "服务器错误!".equals(ShadowToast.getTextOfLatestToast()));
		portal.stop(0);
		shop.useAsProxy();
	}

	/**
	 * A finger put down at the first y, moved through the others and lifted at the last.
	 */
	public static void drag(View view, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 50, ys[Math.min(i, ys.length - 1)], 0));
		}
	}
}
