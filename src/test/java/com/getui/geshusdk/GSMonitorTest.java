/*
 * Runs the ad-tracking monitor end to end under Robolectric. Each test clears the shared
 * DBAccessor singleton and the TrackState fields, calls GSMonitor.init, then watches a JDK
 * HttpServer bound to loopback or the trackurl table. A tracked URL is stored as a row and sent on
 * a background pool, and the row is removed once the server answers. A failed send keeps its row
 * for the next init to resend, and init also prunes rows older than a week. Background results are
 * polled with waitFor instead of joined, so every assertion follows a wait on a condition the test
 * can observe.
 */
package com.getui.geshusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.getui.geshusdk.db.DBAccessor;
import com.getui.geshusdk.db.DBHelper;
import com.getui.geshusdk.net.RequestExecutor;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * Ad tracking through GSMonitor against a loopback server. Static SDK state outlives a test in
 * Robolectric's sandbox, so each test starts on its own database.
 */
@RunWith(RobolectricTestRunner.class)
public class GSMonitorTest {

	/**
	 * Milliseconds in one day, 86,400,000; as a long it keeps later arithmetic with
	 * currentTimeMillis in long.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private Application app;
	private HttpServer server;
	/**
	 * Request URIs (path plus query) recorded by the server handler on the server's own thread;
	 * the copy-on-write list lets the test thread read while the handler appends.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The singleton keeps the context of the test that built it; each test has its own data dir.
		setStatic(DBAccessor.class, "instance", null);
		// Resets the shared track fields so a MAC or URL loaded by an earlier test cannot satisfy
		// this test's assertions.
		TrackState.mac = null;
		TrackState.trackUrl = null;
	}

	@After
	public void tearDown() {
		// Tests that never start a server leave this null.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void adTrackSendsSignedUrlAndDropsItsRow() throws Exception {
		String url = startServer(0) + "/act?k=1";
		assertEquals(0, GSMonitor.init(app, true));
		GSMonitor.adTrack(url);
		// Both conditions are needed: a request reaching the server does not by itself show that
		// the row has already been deleted.
		waitFor(() -> !requests.isEmpty() && DBAccessor.getInstance().getTrackUrls().isEmpty());
		String query = requests.get(0);
		// The sent URL keeps its own query and gains t1a, an optional t2, ts, os=0 and sign, each
		// hash being 32 lowercase hex characters; t2 is optional, so the pattern matches whether
		// or not it is sent.
		assertTrue(query, query.matches("/act\\?k=1&t1a=[0-9a-f]{32}(&t2=[0-9a-f]{32})?&ts=\\d+&os=0&sign=[0-9a-f]{32}"));
	}

	@Test
	public void failedSendKeepsRowAndNextInitResendsIt() throws Exception {
		// A port that was just free and now has no listener, so the first send is refused.
		int port = freePort();
		String url = "http://127.0.0.1:" + port + "/act?k=2";
		assertEquals(0, GSMonitor.init(app, false));
		// Reads the private static pool; waiting until completed equals scheduled lets init's own
		// work finish, so the count taken next covers only the adTrack send.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) getStatic(RequestExecutor.class, "executor");
		waitFor(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
		long done = pool.getCompletedTaskCount();
		GSMonitor.adTrack(url);
		// One more completed task means the failed send is over, and its row must still be there.
		waitFor(() -> pool.getCompletedTaskCount() > done);
		assertEquals(1, DBAccessor.getInstance().getTrackUrls().size());

		// Binding the server to that same port makes the stored URL reachable, and the second init
		// resends it.
		startServer(port);
		assertEquals(0, GSMonitor.init(app, false));
		waitFor(() -> requests.size() == 1 && DBAccessor.getInstance().getTrackUrls().isEmpty());
		assertTrue(requests.get(0).startsWith("/act?k=2&"));
	}

	@Test
	public void initDropsRowsOverAWeekOld() throws Exception {
		// Both URLs point at a closed port, so neither row can be sent and deleted; only the
		// age-based prune can remove one.
		String closed = "http://127.0.0.1:" + freePort() + "/act?k=";
		SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
		// 8 days old is past the one-week cutoff and 6 days is inside it, so exactly the recent
		// row survives init.
		insertRow(db, closed + "old", System.currentTimeMillis() - 8 * DAY);
		insertRow(db, closed + "recent", System.currentTimeMillis() - 6 * DAY);
		assertEquals(0, GSMonitor.init(app, false));
		Cursor cursor = db.rawQuery("select url from trackurl", null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(closed + "recent", cursor.getString(0));
		cursor.close();
		db.close();
	}

	@Test
	public void adTrackThrowsBeforeInitAndForEmptyUrl() throws Exception {
		// Forces the not-initialized state, since an earlier test may have left the static flag
		// set.
		setStatic(GSMonitor.class, "defaultInited", false);
		assertThrows(Exception.class, () -> GSMonitor.adTrack("http://127.0.0.1/act?k=3"));
		assertEquals(0, GSMonitor.init(app, false));
		assertThrows(IllegalArgumentException.class, () -> GSMonitor.adTrack(""));
	}

	@Test
	public void initFailsWithoutContextOrPermission() {
		// A null context makes init return 10000; once the package requests only the three
		// permissions listed, init returns 10001 instead of 0.
		assertEquals(10000, GSMonitor.init(null, false));
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.requestedPermissions = new String[] { "android.permission.INTERNET",
				"android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE" };
		assertEquals(10001, GSMonitor.init(app, false));
	}

	@Test
	public void receiverKeepsMacOnceWifiIsEnabledAndUnregisters() {
		// A MAC on the WiFi connection info lets the receiver read one once WiFi is reported
		// enabled.
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
		assertEquals(0, GSMonitor.init(app, false));
		Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);

		app.sendBroadcast(intent.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		// Broadcasts are delivered on the main looper, so it is idled before checking their
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(TrackState.mac);
		assertTrue(shadowOf(app).hasReceiverForIntent(intent));

		// The enabled state makes the receiver keep the MAC and unregister itself, so it no longer
		// matches the intent.
		app.sendBroadcast(intent.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(app).hasReceiverForIntent(intent));
		// Clearing the field and reloading from the database shows the MAC was stored, not only
		// held in memory.
		TrackState.mac = null;
		DBAccessor.getInstance().loadTrackInfo();
		assertEquals("aa:bb:cc:dd:ee:ff", TrackState.mac);
	}

	private String startServer(int port) throws Exception {
		// Port 0 binds any free port; the returned base URL carries the port actually bound, and
		// backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static int freePort() throws Exception {
		// The socket is closed on return, so the port is free but has no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static void insertRow(SQLiteDatabase db, String url, long time) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("time", time);
		db.insert("trackurl", null, values);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 500 times at 20 ms, about 10 seconds, then checks once more so a timeout
		// fails with a message.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	private static Object getStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
