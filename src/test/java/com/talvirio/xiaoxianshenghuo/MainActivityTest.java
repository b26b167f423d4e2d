/*
 * Exercises MainActivity from a cold start against a ShopServer loaded from a data file. The tests
 * cover the splash and shortcut of a first start, the client id every request carries, refresh and
 * load-more paging in the XListView, version checks with download and install, and the screens
 * rows and buttons open. start launches the server before building the activity, because setup
 * already sends requests. stopShop stops the server unless a test has stopped and cleared it
 * itself. Goods counts leave out the list's header and footer, and asynchronous results are
 * awaited with TestSupport.await.
 */
package com.talvirio.xiaoxianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;

import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpServer;
import com.talvirio.xiaoxianshenghuo.utils.HasSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * The main screen from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Null when no server runs, including after a test has stopped it itself.
	 */
	private ShopServer server;

	@After
	public void stopShop() {
		if (server != null) {
			server.stop();
		}
	}

	private MainActivity start(File data) throws Exception {
		server = TestSupport.startShop(data);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static XListView list(MainActivity activity) {
		return (XListView) activity.findViewById(R.id.listView);
	}

	/** Rows of goods shown, without the header and footer. */
	private static int rows(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// -1 while no adapter is set, a value no wait for a real count can match; otherwise the
		// adapter count minus header and footer, so 12 items give 10 goods.
		return adapter == null ? -1 : adapter.getCount() - 2;
	}

	private static void awaitRows(final XListView list, final int count) throws Exception {
		TestSupport.await(() -> rows(list) == count);
	}

	private static View row(XListView list, int position) {
		// Builds a fresh view bound to the item at that position instead of reading an on-screen
		// child.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void firstStartShowsSplashThenPageOne() throws Exception {
		MainActivity activity = start(ShopServer.defaultDataFile());
		// The first broadcast of a first start is the launcher shortcut install.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("小鲜生活", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		View splash = activity.findViewById(R.id.iv_splash);
		assertEquals(View.VISIBLE, splash.getVisibility());
		// While the splash shows nothing is loaded; clicking the splash starts page one.
		assertNull(list(activity).getAdapter());

		splash.performClick();
		XListView list = list(activity);
		awaitRows(list, 10);
		assertEquals(View.GONE, splash.getVisibility());
		// On-sale products first under their header; the first upcoming one opens its own header.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_title).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.ll_title1).getVisibility());
		assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.ll_title1).getVisibility());
		assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.iv_daishangshi).getVisibility());
		// The push client's id is kept as the token that every request carries.
		assertEquals(PushManager.getInstance().getClientid(activity), activity.getPreference("token"));
	}

	/** The client_id that every request carries. */
	private static String clientId() throws Exception {
		// setPublic fills the common request fields for the named action; only client_id is read
		// back here.
		JSONObject request = new JSONObject();
		HasSdk.setPublic("products", request, RuntimeEnvironment.getApplication());
		return request.getString("client_id");
	}

	@Test
	public void clientIdIsTheDeviceIdElseTheAndroidId() throws Exception {
		// No device id is set yet, so the Android id set here is used.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		start(ShopServer.defaultDataFile());
		assertEquals("a1b2c3d4e5f60718", clientId());
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setDeviceId("860000000000001");
		// A new activity is set up after the device id appears, and its requests then carry that
		// id.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("860000000000001", clientId());
	}

	@Test
	public void laterStartLoadsAtOnceAndOfflineShowsBackground() throws Exception {
		// With kuaijie stored as 2, the start counts as a later one: no splash and no shortcut
		// broadcast.
		RuntimeEnvironment.getApplication().getSharedPreferences("xiaoxianshenghuo", Context.MODE_PRIVATE).edit()
				.putString("kuaijie", "2").commit();
		MainActivity activity = start(ShopServer.defaultDataFile());
		assertEquals(View.GONE, activity.findViewById(R.id.iv_splash).getVisibility());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		awaitRows(list(activity), 10);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, so the next activity cannot load.
		shadowOf(cm).setActiveNetworkInfo(null);
		String token = activity.getPreference("token");
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The token stored during the online start is still there after the offline one.
		assertEquals(token, offline.getPreference("token"));
		assertEquals("您的网络连接错误，请检查更新！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list(offline)));
		// With no rows, the list shows the gg drawable as its background.
		assertEquals(R.drawable.gg, shadowOf(list(offline).getBackground()).getCreatedFromResId());
	}

	@Test
	public void refreshAndLoadMoreUpToTheLastPage() throws Exception {
		MainActivity activity = start(ShopServer.defaultDataFile());
		activity.findViewById(R.id.iv_splash).performClick();
		XListView list = list(activity);
		awaitRows(list, 10);
		// Closed, the pull-down header takes no height.
		assertEquals(0, TestSupport.headerHeight(list));
		// Position 11 is the footer: header at 0, goods at 1 to 10.
		View footer = list.getAdapter().getView(11, null, list);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());

		footer.performClick();
		// Load more adds page two's three goods, 13 in all, and with no later page the footer
		// content hides.
		awaitRows(list, 13);
		assertFalse(list.getProgressState());
		assertEquals(View.GONE, footer.findViewById(R.id.xlistview_footer_content).getVisibility());
		// A click past the last page starts no load.
		footer.performClick();
		assertFalse(list.getProgressState());

		// Pulled down past the header's height and released: page 1 again.
		TestSupport.drag(list, 100, 250, 400);
		// The progress state stays on while the refresh runs and turns off once page one replaces
		// the 13 rows with 10.
		assertTrue(list.getProgressState());
		awaitRows(list, 10);
		assertFalse(list.getProgressState());
		assertEquals(0, TestSupport.headerHeight(list));
		// A short pull is no refresh.
		TestSupport.drag(list, 100, 125, 150);
		// Pulled only to 150, short of the 250 that refreshed above, the list starts no refresh.
		assertFalse(list.getProgressState());

		// Offline a pull finds no network and its refresh is closed; once online, a pull reloads page 1.
		footer.performClick();
		awaitRows(list, 13);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Runs the drag and joins the threads it starts, so the offline outcome is settled before
		// the checks.
		TestSupport.runAndJoinItsThreads(() -> TestSupport.drag(list, 100, 250, 400));
		assertEquals(0, TestSupport.headerHeight(list));
		assertFalse(list.getProgressState());
		assertEquals(13, rows(list));
		// Restores the network info saved before going offline.
		shadowOf(cm).setActiveNetworkInfo(online);
		TestSupport.drag(list, 100, 250, 400);
		awaitRows(list, 10);
		assertFalse(list.getProgressState());
		assertEquals(0, TestSupport.headerHeight(list));

		// The server gone, loading more fails with a toast and ends the loading state.
		server.stop();
		// Cleared so stopShop does not stop it a second time.
		server = null;
		footer.performClick();
		TestSupport.await(() -> "服务器错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.getProgressState());
		// The failed load leaves the 10 rows already shown.
		assertEquals(10, rows(list));
	}

	@Test
	public void versionCheckErrorStillLoadsPageOne() throws Exception {
		MainActivity activity = start(ShopServer.defaultDataFile());
		// A second server answers every request with an error code and message.
		HttpServer failing = TestSupport.answerAll("{\"error_code\":\"1001\",\"error_msg\":\"unknown action\"}");
		// The version check alone meets the error: its answer waits for the main looper.
		TestSupport.runAndJoinItsThreads(() -> activity.findViewById(R.id.iv_splash).performClick());
		failing.stop(0);
		// Once the version check has met the error, requests go to the shop server again, and page
		// one still loads.
		server.useAsProxy();
		awaitRows(list(activity), 10);
	}

	private static File newerVersion(String force, String apk) throws Exception {
		// Default data with app_version raised to 2.0, plus the force flag and the package file to
		// serve, written to a file the server loads.
		JSONObject data = TestSupport.defaultData();
		JSONObject version = data.getJSONObject("app_version");
		version.put("version", "2.0").put("force", force).put("apk_file", apk);
		return TestSupport.write(data);
	}

	/** Has the package manager read the downloaded package as this app, signed with the key. */
	private static void downloadSignedWith(String key) {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String app = RuntimeEnvironment.getApplication().getPackageName();
		// Signs the installed app with a fixed key; in the tests below a package signed with a
		// different key makes the download fail.
		shadowOf(pm).getInternalMutablePackageInfo(app).signatures = new Signature[] { new Signature("0a0b0c") };
		PackageInfo apk = new PackageInfo();
		apk.packageName = app;
		apk.signatures = new Signature[] { new Signature(key) };
		// The path the download is saved to on external storage.
		shadowOf(pm).setPackageArchiveInfo(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/DownLoad/xiaoxianshenghuo.apk", apk);
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// Reports external storage as mounted, since the download is saved there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = start(newerVersion("0", "update.apk"));
		activity.findViewById(R.id.iv_splash).performClick();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本V2.0", shadowOf(dialog).getTitle().toString());
		// With force 0 the negative button is visible, so the update can be declined.
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		// A package signed with another key is not offered.
		downloadSignedWith("0d0e0f");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());

		downloadSignedWith("0a0b0c");
		// A new activity start runs the version check again and shows a new dialog.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent install = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at the downloaded file, which must not be empty.
		File apk = new File(install.getData().getPath());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void forcedUpdateHasNoBackAndFailedDownloadToasts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = start(newerVersion("1", "missing.apk"));
		activity.findViewById(R.id.iv_splash).performClick();
		TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// With force 1 the negative button is hidden, so the update cannot be declined.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		// missing.apk is not served, so the download fails with the failure toast and no install
		// is started.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.await(() -> "下载失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rowsAndButtonsOpenScreensAndKeyAsksToExit() throws Exception {
		MainActivity activity = start(ShopServer.defaultDataFile());
		activity.findViewById(R.id.iv_splash).performClick();
		XListView list = list(activity);
		awaitRows(list, 10);
		// Row 1 is the first product; its intent carries id, name and address, and shareinfo is
		// set for the details screen.
		list.performItemClick(row(list, 1), 1, 1);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("id"));
		assertEquals("海南贵妃芒果", details.getStringExtra("pinming"));
		assertEquals("海南三亚", details.getStringExtra("address"));
		assertNotNull(MainActivity.shareinfo);
		// The header and the footer open nothing.
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 11), 11, 11);
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.findViewById(R.id.ll_search).performClick();
		assertEquals(SearchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.ll_history).performClick();
		assertEquals(HistroyActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Only the back key asks, and the key itself finishes nothing.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Down and up are both dispatched, as a real key press sends them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出小鲜生活客户端?", shadowOf(exit).getMessage().toString());
		assertFalse(activity.isFinishing());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming exit finishes the activity, possibly on a later message, hence the wait.
		TestSupport.await(() -> activity.isFinishing());
	}
}
