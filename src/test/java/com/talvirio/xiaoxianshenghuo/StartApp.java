package com.talvirio.xiaoxianshenghuo;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * The app's start, as its host does it: MainActivity launched as a first start under Robolectric,
 * with the shop stand-in serving its data file (or the one that -Dshop.data names); the splash is
 * tapped, the product list awaited, and what the screen shows printed. Not one of the tests:
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopServer server = TestSupport.startShop(ShopServer.defaultDataFile());
		try {
			final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			activity.findViewById(R.id.iv_splash).performClick();
			final XListView list = (XListView) activity.findViewById(R.id.listView);
			TestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
			System.out.println("== " + activity.getString(R.string.app_name) + " ==");
			ListAdapter adapter = list.getAdapter();
			// Position 0 is the pull-down header and the last one the load-more footer.
			for (int i = 1; i < adapter.getCount() - 1; i++) {
				View row = adapter.getView(i, null, list);
				boolean onSale = row.findViewById(R.id.iv_yishangshi).getVisibility() == View.VISIBLE;
				System.out.println(i + ". " + text(row, R.id.tv_item_name) + " | " + text(row, R.id.tv_item_miaoshu)
						+ " | " + (onSale ? "已上市" : "即将上市"));
			}
		} finally {
			server.stop();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
