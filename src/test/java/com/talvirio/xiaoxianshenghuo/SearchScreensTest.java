package com.talvirio.xiaoxianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talvirio.xiaoxianshenghuo.dao.SSDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * The search screen, its results and the history screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

	/**
	 * Set by the first open() of a test and reused by later ones, so every screen in one test
	 * reads the data file given first.
	 */
	private ShopServer server;

	@Before
	public void emptyHistory() {
		// The history's store is a singleton that outlives one test.
		SSDao.getInstance(RuntimeEnvironment.getApplication()).deteAllGoods();
	}

	@After
	public void stopShop() {
		// Null only if a test failed before its first open().
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * The data file is used only while no server runs, so later calls in the same test ignore it.
	 * setup() takes the activity through create, start and resume, so its views exist when this
	 * returns.
	 */
	private <T extends Activity> T open(File data, Class<T> type, Intent intent) throws Exception {
		if (server == null) {
			server = TestSupport.startShop(data);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private SearchActivity search() throws Exception {
		return open(ShopServer.defaultDataFile(), SearchActivity.class, null);
	}

	/**
	 * The keyword travels as the "titleName" extra, the same key that opened() reads back from the
	 * search screen's intents.
	 */
	private SearchdetailsActivity results(File data, String keyword) throws Exception {
		return open(data, SearchdetailsActivity.class, new Intent().putExtra("titleName", keyword));
	}

	/**
	 * Reads each child's adapter_text in child order, so the result can be compared with an
	 * expected list in display order. A child without that view would throw.
	 */
	private static List<String> chips(Activity activity, int id) {
		ViewGroup clv = (ViewGroup) activity.findViewById(id);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < clv.getChildCount(); i++) {
			texts.add(text(clv.getChildAt(i), R.id.adapter_text));
		}
		return texts;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The keyword that the screen opened its results with, or null. */
	private static String opened(Activity activity) {
		// Each call takes the next queued intent, so a null here means nothing was started since
		// the previous call.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Fails the test if the intent went to any screen other than the results screen, so a
		// keyword is never read from another screen's extras.
		assertEquals(SearchdetailsActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("titleName");
	}

	/**
	 * Sets the text field and clicks the search button, the same path that a user's search takes.
	 */
	private static void type(SearchActivity activity, String keyword) {
		((TextView) activity.findViewById(R.id.et_title_sousuo)).setText(keyword);
		activity.findViewById(R.id.tv_titile_sousuo).performClick();
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static int visibility(View view, int id) {
		return view.findViewById(id).getVisibility();
	}

	@Test
	public void hotKeywordsShowAndOpenTheirResults() throws Exception {
		SearchActivity activity = search();
		// The hot keywords come from the default data file, in the order that the chips must show
		// them.
		List<String> hot = Arrays.asList("芒果", "樱桃", "龙井", "大闸蟹", "脆甜");
		// Waits because the keywords arrive from a worker thread and are added on the main looper.
		TestSupport.await(() -> chips(activity, R.id.clv).equals(hot));
		((ViewGroup) activity.findViewById(R.id.clv)).getChildAt(3).performClick();
		assertEquals("大闸蟹", opened(activity));

		// A failed request leaves no stand-in keywords shown.
		server.stop();
		// The server field is still set, so open() does not start it again, and this screen's
		// request gets no answer.
		SearchActivity failed = search();
		TestSupport.await(() -> visibility(failed, R.id.clv) == View.GONE);
	}

	@Test
	public void typedKeywordsLeadTheHistoryOnceTenAtMostAlsoOffline() throws Exception {
		SearchActivity activity = search();
		assertEquals(View.GONE, visibility(activity, R.id.ll_history_total));
		// The padded keyword is opened trimmed. 芒果 typed a second time moves to the front instead
		// of being saved twice, so the history reads 芒果, 樱桃.
		for (String keyword : new String[] { " 芒果 ", "樱桃", "芒果" }) {
			type(activity, keyword);
			assertEquals(keyword.trim(), opened(activity));
		}
		assertEquals(View.VISIBLE, visibility(activity, R.id.ll_history_total));
		assertEquals(Arrays.asList("芒果", "樱桃"), chips(activity, R.id.hclv));
		// Input made only of spaces counts as empty after trimming. It shows a toast and starts no
		// screen.
		type(activity, "  ");
		assertEquals("请输入搜索关键词!", ShadowToast.getTextOfLatestToast());
		assertNull(opened(activity));
		((ViewGroup) activity.findViewById(R.id.hclv)).getChildAt(1).performClick();
		// Tapping a history chip opens that keyword and moves it to the front, which reverses the
		// two chips.
		assertEquals("樱桃", opened(activity));
		assertEquals(Arrays.asList("樱桃", "芒果"), chips(activity, R.id.hclv));

		List<String> newest = new ArrayList<String>();
		// Inserting each keyword at index 0 builds the list newest first: k9 down to k1. Adding 樱桃
		// below them gives the ten that the new screen must show.
		for (int i = 1; i <= 9; i++) {
			type(activity, "k" + i);
			newest.add(0, "k" + i);
		}
		// 11 saved: a new screen keeps the 10 newest, 芒果 is gone; offline it still shows them.
		newest.add("樱桃");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SearchActivity offline = search();
		// Offline, the hot keywords stay hidden, while the history still loads from the local
		// store.
		assertEquals(View.GONE, visibility(offline, R.id.clv));
		assertEquals(newest, chips(offline, R.id.hclv));
		// Clicking ll_history clears the history. The fresh screen on the next line shows that the
		// clearing reached the store and did not only hide the section.
		offline.findViewById(R.id.ll_history).performClick();
		assertEquals(View.GONE, visibility(offline, R.id.ll_history_total));
		assertEquals(View.GONE, visibility(search(), R.id.ll_history_total));
	}

	private static XListView awaitRows(Activity activity, int count) throws Exception {
		// Rows 1 to count are the products, 0 is the header and count+1 is the footer.
		XListView list = (XListView) activity.findViewById(R.id.listView);
		// The header and the footer are rows of the adapter too.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count + 2);
		return list;
	}

	/**
	 * Builds a new view for the position straight from the adapter, with no view to reuse, instead
	 * of reading what the list shows.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void resultRowsOpenDetailsAndNoResultShowsBackground() throws Exception {
		SearchdetailsActivity activity = results(ShopServer.defaultDataFile(), "水果");
		// The default data has five 水果 products. With fewer than the ten rows that a full page
		// brings, the footer at position 6 keeps its content hidden.
		XListView list = awaitRows(activity, 5);
		assertEquals(View.GONE, visibility(row(list, 6), R.id.xlistview_footer_content));

		// Position 2 is the second product. Its fields go to the details screen as extras, and its
		// id is also left in MainActivity.shareinfo.
		list.performItemClick(row(list, 2), 2, 2);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		Bundle e = details.getExtras();
		assertEquals(Arrays.asList("2", "水果", "山东大樱桃", "山东烟台", "脆甜爽口", "http://img.shop.example/p2-detail.png"),
				Arrays.asList(e.getString("id"), e.getString("type"), e.getString("pinming"), e.getString("address"),
						e.getString("kougan"), e.getString("tupian")));
		assertEquals("2", MainActivity.shareinfo.getId());
		// Clicks on the header (0) and on the footer (6) must start no screen.
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 6), 6, 6);
		assertNull(shadowOf(activity).getNextStartedActivity());

		SearchdetailsActivity none = results(ShopServer.defaultDataFile(), "榴莲");
		TestSupport.await(() -> "暂时没有产品!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, visibility(none, R.id.iv_bg));
		assertEquals(View.GONE, visibility(none, R.id.listView));
	}

	@Test
	public void twoPagesLoadMoreThenRefreshToPageOne() throws Exception {
		JSONObject data = TestSupport.defaultData();
		JSONArray products = data.getJSONArray("products");
		// Every product is put in 水果, so the search returns all thirteen: ten on page 1 and three
		// on page 2.
		for (int i = 0; i < products.length(); i++) {
			products.getJSONObject(i).put("cname", "水果");
		}
		SearchdetailsActivity activity = results(TestSupport.write(data), "水果");
		XListView list = awaitRows(activity, 10);
		assertEquals(0, TestSupport.headerHeight(list));
		// The later checks on this object hold only because the adapter hands back the list's own
		// footer view, the one whose state changes as pages load.
		View footer = row(list, 11);
		assertEquals(View.VISIBLE, visibility(footer, R.id.xlistview_footer_content));
		footer.performClick();
		// Three more rows arrive with page 2, so the adapter holds 13 products plus the header and
		// the footer.
		awaitRows(activity, 13);
		assertEquals("大连海参", text(row(list, 13), R.id.tv_item_name));
		// A page shorter than ten hides the footer's content, which ends loading more.
		assertEquals(View.GONE, visibility(footer, R.id.xlistview_footer_content));

		// Pulled down past the header's height and released: page 1 again.
		TestSupport.drag(list, 100, 250, 400);
		// A refresh replaces both pages with page 1 only, which is ten rows again, and shows the
		// footer again.
		awaitRows(activity, 10);
		assertEquals(0, TestSupport.headerHeight(list));
		assertEquals(View.VISIBLE, visibility(footer, R.id.xlistview_footer_content));

		// Offline a pull closes its header; an answer that is no JSON ends loading more, and
		// page 2 stays the next.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the network can be restored after the offline pull.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		TestSupport.drag(list, 100, 250, 400);
		// The offline pull must end its progress state without any request being made.
		TestSupport.await(() -> !list.getProgressState());
		assertEquals(0, TestSupport.headerHeight(list));
		shadowOf(cm).setActiveNetworkInfo(online);
		// The proxy now points at a server that answers everything with HTML. The footer's request
		// gets that page, fails to parse it as JSON and shows the server-error toast.
		HttpServer portal = TestSupport.answerAll("<html>sign in</html>");
		footer.performClick();
		TestSupport.await(() -> "服务器错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(list.getProgressState());
		portal.stop(0);
		// The proxy points back at the shop. The next click loads 13 rows, which shows that the
		// failed attempt did not advance the page count past 2.
		server.useAsProxy();
		footer.performClick();
		awaitRows(activity, 13);
		assertEquals("大连海参", text(row(list, 13), R.id.tv_item_name));
	}

	@Test
	public void historyPadsRowsOfThreeAndPullsUpThePreviousMonth() throws Exception {
		// Calendar.MONTH counts from 0, hence the +1. January's previous month wraps to 12.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int previous = month == 1 ? 12 : month - 1;
		// Four products of this month, two of the one before.
		JSONObject data = TestSupport.defaultData();
		JSONArray all = data.getJSONArray("products");
		JSONArray products = new JSONArray();
		for (int i = 0; i < 6; i++) {
			// The data is narrowed to six products: 0 to 3 dated this month and 4 and 5 the month
			// before. Only the month in each date changes with the clock.
			products.put(all.getJSONObject(i).put("released", String.format("2024-%02d-01", i < 4 ? month : previous)));
		}
		data.put("products", products);
		HistroyActivity activity = open(TestSupport.write(data), HistroyActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.historylist);
		// Four products in rows of three fill one row and put one product in a second row, giving
		// two rows.
		TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View first = row(list, 0);
		assertEquals(View.VISIBLE, visibility(first, R.id.ll_month));
		assertEquals(month + "月", text(first, R.id.tv_month));
		assertEquals("新疆哈密瓜", text(first, R.id.tv_3));
		View second = row(list, 1);
		assertEquals(View.GONE, visibility(second, R.id.ll_month));
		assertEquals("西湖龙井", text(second, R.id.tv_1));
		// The empty slots are INVISIBLE rather than GONE, so they keep their space and the single
		// product stays in the first column.
		assertEquals(View.INVISIBLE, visibility(second, R.id.tv_2));
		assertEquals(View.INVISIBLE, visibility(second, R.id.tv_3));

		// The rows fit the screen, so the list is at its end: pulled up, it asks for the month
		// before, except in January, which has none before it.
		TestSupport.drag(activity.findViewById(R.id.main_pull_refresh_view), 300, 200, 100);
		// await(() -> true) only idles the looper once. With no earlier month to load, the count
		// stays 2.
		if (month == 1) {
			TestSupport.await(() -> true);
			assertEquals(2, list.getAdapter().getCount());
			return;
		}
		// The previous month's two products make one row with a month header and an empty third
		// slot.
		TestSupport.await(() -> list.getAdapter().getCount() == 3);
		View third = row(list, 2);
		assertEquals(previous + "月", text(third, R.id.tv_month));
		assertEquals("阳澄湖大闸蟹", text(third, R.id.tv_2));
		assertEquals(View.INVISIBLE, visibility(third, R.id.tv_3));
	}

	@Test
	public void historyPullsPastEmptyMonthsAndFailedPulls() throws Exception {
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// This month and the one before have no products; the one before that has one.
		JSONObject data = TestSupport.defaultData();
		JSONArray products = new JSONArray().put(data.getJSONArray("products").getJSONObject(0)
				.put("released", String.format("2024-%02d-01", month > 2 ? month - 2 : 12)));
		HistroyActivity activity = open(TestSupport.write(data.put("products", products)), HistroyActivity.class, null);
		// The current month has no products, so the toast shows and the list stays hidden.
		TestSupport.await(() -> "暂时没有产品!".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) activity.findViewById(R.id.historylist);
		assertEquals(View.GONE, list.getVisibility());
		if (month < 3) {
			return;
		}
		View pull = activity.findViewById(R.id.main_pull_refresh_view);
		// Two failed pulls, one offline and one answered by a sign-in page, each awaited through
		// its toast, before the proxy points back at the shop.
		TestSupport.pullOfflineThenThroughASignInPage(server, pull, 300, 200, 100);
		// The failed pulls kept the month: pulls go on past the empty month before to the product.
		TestSupport.await(() -> {
			// Each pass without a row drags once more. One successful pull lands on the empty
			// month before, and the next one lands on month-2 and its single product. await bounds
			// these passes to 20 seconds.
			if (list.getAdapter() != null && list.getAdapter().getCount() == 1) {
				return true;
			}
			TestSupport.drag(pull, 300, 200, 100);
			return false;
		});
		assertEquals(View.VISIBLE, list.getVisibility());
		// The one row is headed by the month two back, which the failed pulls did not skip.
		assertEquals((month - 2) + "月", text(row(list, 0), R.id.tv_month));
	}
}
