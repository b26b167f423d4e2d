/*
 * Runs DetailsActivity against a local ShopServer that TestSupport starts before each test and
 * stopShop stops after it. open builds the activity the way a main-list row does: it sets
 * MainActivity.shareinfo and passes id, type, name, address, taste and image URL as extras. The
 * tests check the labels built from those extras, the paged goods grid loaded from the server, the
 * web screen a goods cell opens, the note for a product with no goods, and the share dialog.
 */
package com.talvirio.xiaoxianshenghuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talvirio.xiaoxianshenghuo.model.Goods;
import com.talvirio.xiaoxianshenghuo.utils.AsyncImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * A product's details, a goods item's page and sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	private ShopServer server;

	@Before
	public void startShop() throws Exception {
		server = TestSupport.startShop(ShopServer.defaultDataFile());
	}

	@After
	public void stopShop() {
		server.stop();
	}

	/** Opens the details as a row of the main list does. */
	private static DetailsActivity open(String id, String type, String name, String address) {
		Goods goods = new Goods();
		goods.setShare_title(name);
		goods.setShare_url("http://www.shop.example/share/p" + id + ".html");
		// The details screen takes its share title and URL from this static field, so it is set
		// before the activity is built.
		MainActivity.shareinfo = goods;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("id", id).putExtra("type", type).putExtra("pinming", name)
				.putExtra("address", address).putExtra("kougan", "香甜")
				.putExtra("tupian", "http://img.shop.example/p" + id + "-detail.png");
		// setup runs create, start and resume, so the first page request is already under way when
		// this returns.
		return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowTheProductAndPageItsGoods() throws Exception {
		DetailsActivity activity = open("1", "水果", "海南贵妃芒果", "海南三亚");
		assertEquals("海南贵妃芒果", text(activity.getWindow().getDecorView(), R.id.tv_diyihang));
		// Five spaces, the type, then a comma and the origin when the address is non-empty; the
		// tea product below, with an empty address, gets no origin part.
		assertEquals("     水果,产自海南三亚", text(activity.getWindow().getDecorView(), R.id.type));
		assertEquals("香甜", text(activity.getWindow().getDecorView(), R.id.tv_tast));
		final GridView grid = (GridView) activity.findViewById(R.id.gridview);
		final AsyncImageView banner = (AsyncImageView) activity.findViewById(R.id.iv_tupian);
		// Loading is asynchronous; both the goods adapter and the banner image must arrive before
		// checking.
		TestSupport.await(() -> grid.getAdapter() != null && banner.getDrawable() != null);
		// Product 1 has 12 goods: the first page shows 10, and page 2 brings the count to 12.
		assertEquals(10, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertTrue(text(cell, R.id.tv_gridview_item_name).startsWith("￥"));
		TextView original = (TextView) cell.findViewById(R.id.tv_gridview_item_name1);
		// The second price label is drawn struck through.
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		// The newest item's time, kept to tie the later pages to this first load.
		String time = activity.getPreference("time");
		assertFalse(time.isEmpty());

		// Pulled up at the end of the page: page 2, then no more.
		ScrollView scroll = (ScrollView) activity.findViewById(R.id.scrollview);
		// Half of Integer.MAX_VALUE is past any content height, so the scroll view stops at the
		// end of the page.
		scroll.scrollTo(0, Integer.MAX_VALUE / 2);
		View pull = activity.findViewById(R.id.main_pull_refresh_view);
		// Offline, then with an answer that is no JSON: each pull ends, and page 2 stays the next.
		TestSupport.pullOfflineThenThroughASignInPage(server, pull, 400, 200, 100);
		TestSupport.drag(pull, 400, 200, 100);
		TestSupport.await(() -> grid.getAdapter().getCount() == 12);
		// The stored time stays that of the first load; loading page 2 does not replace it.
		assertEquals(time, activity.getPreference("time"));
		// A third pull finds no page 3, so the count stays at 12.
		TestSupport.drag(pull, 400, 200, 100);
		// Idling the main looper delivers any posted result before the count is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(12, grid.getAdapter().getCount());

		// A goods cell opens its page in the app's web screen, under the product's name.
		grid.performItemClick(cell, 0, 0);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebAcitivity.class.getName(), web.getComponent().getClassName());
		assertEquals("海南贵妃芒果", web.getStringExtra("name"));
		// The recorded intent is launched by hand, since Robolectric only records started
		// activities.
		WebAcitivity page = Robolectric.buildActivity(WebAcitivity.class, web).setup().get();
		assertEquals(web.getStringExtra("url"),
				shadowOf((WebView) page.findViewById(R.id.webviewContent)).getLastLoadedUrl());
		assertEquals("海南贵妃芒果", text(page.getWindow().getDecorView(), R.id.appTitle_txt));
		page.findViewById(R.id.back_btn).performClick();
		assertTrue(page.isFinishing());

		// With the server gone, the first page's failure closes the loading dialog.
		server.stop();
		// Clears recorded toasts so the wait below can only match a toast from this failure.
		ShadowToast.reset();
		open("2", "水果", "山东大樱桃", "山东烟台");
		TestSupport.await(() -> "服务器错误!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void productWithoutGoodsShowsTheNote() throws Exception {
		DetailsActivity activity = open("5", "茶叶", "武夷山大红袍", "");
		// With an empty address the type label has no origin part.
		assertEquals("     茶叶", text(activity.getWindow().getDecorView(), R.id.type));
		final View note = activity.findViewById(R.id.tv_shangshi);
		TestSupport.await(() -> note.getVisibility() == View.VISIBLE);
		// The note shows in place of the grid, which is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.gridview).getVisibility());
	}

	@Test
	public void eachShareButtonAuthorizesThenShares() throws Exception {
		DetailsActivity activity = open("2", "水果", "山东大樱桃", "山东烟台");
		// Each of the four targets goes through the same flow; the dialog is reopened for each
		// because a share closes it.
		for (int button : new int[] { R.id.qq, R.id.QQZONE, R.id.WEIXIN, R.id.WEIXINPENGYOU }) {
			// Clears toasts so the success toast awaited below must come from this button.
			ShadowToast.reset();
			activity.findViewById(R.id.ll_share).performClick();
			final Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(button).performClick();
			TestSupport.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(dialog.isShowing());
		}
		// The close button dismisses the dialog with no share.
		activity.findViewById(R.id.ll_share).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.close).performClick();
		assertFalse(dialog.isShowing());
	}
}
