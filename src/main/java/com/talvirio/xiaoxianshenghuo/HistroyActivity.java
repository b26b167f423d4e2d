/*
 * Shows product history month by month in a three-column list: the current month loads on start,
 * and each pull on the footer loads the month before it. Network calls run on background threads
 * and post results to the handler by code: 0 for the first month, 7 for a footer month, and 3 or 4
 * for failures. The handler and the adapter share goodList. Each month's items are padded to a
 * multiple of three, and the first item of a month carries the "N月" label in its image_cover
 * field. The shared month field is stepped down before each footer request and stepped back up
 * when that request or its response fails, so the next pull asks for the same month again.
 */
package com.talvirio.xiaoxianshenghuo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miloisbadboy.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.xiaoxianshenghuo.model.HistoryInfo;
import com.talvirio.xiaoxianshenghuo.utils.CustomProgressDialog;
import com.talvirio.xiaoxianshenghuo.utils.HasSdk;
import com.talvirio.xiaoxianshenghuo.utils.HttpConBase;
import com.talvirio.xiaoxianshenghuo.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;

/**
 * 历史记录
 */
public class HistroyActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener {
	private LinearLayout ib_back, ll_search;
	ImageDownloader mDownloader1;
	ImageDownloader mDownloader2;
	ImageDownloader mDownloader3;
	private ListView listView;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Flat list of products for all loaded months; each list row shows three consecutive entries,
	 * so its size is kept a multiple of three.
	 */
	private List<Object> goodList;
	private MyAdapter adapter;
	/**
	 * Month of the data loaded last, from 1 to 12, shared between the request threads and the
	 * handler.
	 */
	private int month;

	/**
	 * Built once per row call in getView and passed to every displayImage call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Scratch list for one or two blank padding items, cleared before each use.
	 */
	private List<Object> jiaList;
	/**
	 * Products from the latest footer pull, appended to goodList only after they are labelled and
	 * padded.
	 */
	private List<Object> ziList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_history);
		ib_back = (LinearLayout) findViewById(R.id.ib_back);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ib_back.setOnClickListener(this);
		ll_search.setOnClickListener(this);

		// The shared loader must be initialised before the adapter calls displayImage.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.build();
		ImageLoader.getInstance().init(config);

		listView = (ListView) findViewById(R.id.historylist);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// Calendar.MONTH counts from 0; the server and the "N月" header count from 1.
		month = Integer.parseInt(formatTime(Calendar.getInstance().get(
				Calendar.MONTH) + 1));

		// The lists are created before the request thread starts because the handler reads and
		// clears them.
		goodList = new ArrayList<Object>();
		jiaList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();

		if (getNetConnection()) {
			// The dialog is stopped by the handler once the response for what 0 arrives, or by
			// what 3 after a parse error or a failed request.
			CustomProgressDialog.createDialog(this, "正在下载数据中...");

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject json = new JSONObject();
						json.put("month", month + "");
						// The request object is passed here under the "history" key before it is
						// serialised and posted.
						HasSdk.setPublic("history", json, HistroyActivity.this);
						String jsonData = HttpConBase.getJsonByPost("http://www.shop.example/?q=xxapi", json
								.toString(), "utf-8");
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = jsonData;
						System.out.println("jsonData====" + jsonData);
						// The handler was created on the main thread, so handleMessage runs there
						// and may touch views.
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						sendHandlerMessage("服务器错误!");
						// Code 3 stops the dialog and disables loading more months.
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		} else {
			// No request is made here, so no progress dialog was created either.
			sendHandlerMessage("请检查您的网络设置");
		}

	}

	/**
	 * Pads to two digits, for example 3 gives "03" and 12 gives "12"; onCreate parses the result
	 * back to an int, so month holds 3.
	 */
	private String formatTime(int t) {
		return t >= 10 ? t + "" : "0" + t;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			break;
		case R.id.ll_search:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.to_right, R.anim.to_left);
			break;
		default:
			break;
		}
	}

	/**
	 * 页面返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key event finishes the page, so holding the key down does not act again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_of_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示返回信息
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// Only "0000" counts as success; any other code shows the server's error_msg.
					if (j.getString("error_code").equals("0000")) {
						String goods = j.getString("products");

						goodList.clear();
						try {
							// If parsing throws, goodList stays cleared and empty, so the code
							// below takes the "no products" branch.
							goodList = ParseJsonCommon.parseJsonData(goods,
									HistoryInfo.class);
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (goodList.size() > 0) {

							HistoryInfo hm = (HistoryInfo) goodList.get(0);
							// The first item of the month carries the label that the adapter shows
							// as the row header.
							hm.setImage_cover(month + "月");
							goodList.set(0, hm);

							System.out.println("goodList.size====="
									+ goodList.size());

							// pad with empty items so every row has three cells
							if (goodList.size() % 3 == 1) {
								HistoryInfo hInfo = new HistoryInfo();
								hInfo.setImage_history("");
								hInfo.setName("");

								jiaList.clear();
								jiaList.add(hInfo);
								jiaList.add(hInfo);
								goodList.addAll(jiaList);
							}
							// This check runs after the first one; once two blanks are added the
							// size is divisible by three, so it does not fire. For example, 8
							// items get one blank and reach 9.
							if (goodList.size() % 3 == 2) {
								HistoryInfo hInfo = new HistoryInfo();
								hInfo.setImage_history("");
								hInfo.setName("");

								jiaList.clear();
								jiaList.add(hInfo);
								goodList.addAll(jiaList);
							}

							adapter = new MyAdapter(HistroyActivity.this);
							listView.setVisibility(View.VISIBLE);
							listView.setAdapter(adapter);
						} else {
							sendHandlerMessage("暂时没有产品!");
							listView.setVisibility(View.GONE);
						}

						// Loading more is allowed only while an earlier month exists: January (1)
						// stops, and there is no step into the previous year.
						if (month > 1) {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						}
						CustomProgressDialog.stopProgressDialog();
					} else {
						try {
							sendHandlerMessage(j.getString("error_msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						CustomProgressDialog.stopProgressDialog();
					}

				} catch (Exception e) {
					e.printStackTrace();
					sendHandlerMessage("服务器错误!");
					// A malformed response is handled like a failed request.
					handler.sendEmptyMessage(3);
				}
			}
			if (msg.what == 3) {
				CustomProgressDialog.stopProgressDialog();
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);

			}
			// Code 4 means a footer request failed; month++ undoes the decrement made before that
			// request.
			if (msg.what == 4) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(HistroyActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				month++;
				mPullToRefreshView.onFooterRefreshComplete();

			}
			if (msg.what == 7) {
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {

						// Same rule as the first load, applied to the month that was just
						// requested.
						if (month > 1) {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						} else {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						}

						String goods = j.getString("products");
						ziList.clear();
						try {
							ziList = ParseJsonCommon.parseJsonData(goods,
									HistoryInfo.class);
							if (ziList.size() > 0) {
								HistoryInfo hm = (HistoryInfo) ziList.get(0);
								hm.setImage_cover(month + "月");
								ziList.set(0, hm);
								
								// For example, 4 items get two blanks and reach 6, so the next
								// month's label starts a new row.
								if (ziList.size() % 3 == 1) {
									HistoryInfo hInfo = new HistoryInfo();
									hInfo.setImage_history("");
									hInfo.setName("");

									jiaList.clear();
									jiaList.add(hInfo);
									jiaList.add(hInfo);
									ziList.addAll(jiaList);
									System.out.println("执行到了这");
								}
								
								if (ziList.size() % 3 == 2) {
									HistoryInfo hInfo = new HistoryInfo();
									hInfo.setImage_history("");
									hInfo.setName("");

									jiaList.clear();
									jiaList.add(hInfo);
									ziList.addAll(jiaList);
								}
								
								// Because ziList is padded to a multiple of three, appending it
								// keeps goodList aligned to rows.
								goodList.addAll(ziList);
								// A first month with no products made no adapter.
								if (adapter == null) {
									adapter = new MyAdapter(HistroyActivity.this);
									listView.setAdapter(adapter);
								}
								listView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
							// An empty month ends the footer refresh too.
							mPullToRefreshView.onFooterRefreshComplete();

						} catch (Exception e) {
							e.printStackTrace();
							// A parse failure is treated as no more data, and month is restored
							// for the next pull.
							month++;
							mPullToRefreshView.onFooterRefreshComplete();
							sendHandlerMessage("没有更多的历史数据了!");
						}
					} else {
						Toast.makeText(HistroyActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
						// A non-success code also restores month, so the same month is asked for
						// again.
						month++;
						mPullToRefreshView.onFooterRefreshComplete();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that is not valid JSON is routed to code 4, which restores month.
					handler.sendEmptyMessage(4);
				}
			}

		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (getNetConnection()) {
					try {
						JSONObject json = new JSONObject();
						System.out
								.println("111111111111111111111111111111111111111111");
						// Stepped down before the request, so with month 5 this pull asks for 4.
						month--;
						json.put("month", month + "");
						HasSdk.setPublic("history", json, HistroyActivity.this);
						String jsonData = HttpConBase.getJsonByPost("http://www.shop.example/?q=xxapi", json
								.toString(), "utf-8");
						Message msg = Message.obtain();
						msg.what = 7;
						msg.obj = jsonData;
						handler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
						// Code 4 also restores the month that was stepped down above.
						handler.sendEmptyMessage(4);
					}
				} else {
					// the footer is a view: only the main thread may complete it
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mPullToRefreshView.onFooterRefreshComplete();
						}
					});
					sendHandlerMessage("请检查您的网络设置!");
				}
			}
		}).start();

	}

	/**
	 * Holds one row's views: the month header and three cells of text and image.
	 */
	class DetailsHolder {
		LinearLayout ll_month;
		TextView tv_month, tv_1, tv_2, tv_3;
		ImageView iv_1, iv_2, iv_3;
	}

	public class MyAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public MyAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// One row per three items; for example, 9 items give 3 rows.
			return goodList.size() / 3;
		}

		@Override
		public Object getItem(int position) {
			return goodList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call and convertView is never reused, so the
			// INVISIBLE states set below never need resetting.
			View view = inflater.inflate(R.layout.layout_history_item, null);
			DetailsHolder holder = new DetailsHolder();
			holder.ll_month = (LinearLayout) view.findViewById(R.id.ll_month);
			holder.tv_month = (TextView) view.findViewById(R.id.tv_month);
			holder.tv_1 = (TextView) view.findViewById(R.id.tv_1);
			holder.tv_2 = (TextView) view.findViewById(R.id.tv_2);
			holder.tv_3 = (TextView) view.findViewById(R.id.tv_3);
			holder.iv_1 = (ImageView) view.findViewById(R.id.iv_1);
			holder.iv_2 = (ImageView) view.findViewById(R.id.iv_2);
			holder.iv_3 = (ImageView) view.findViewById(R.id.iv_3);

			// Row p reads items 3p to 3p+2; for example, row 2 reads items 6, 7 and 8.
			HistoryInfo info1 = (HistoryInfo) goodList.get(position * 3);
			HistoryInfo info2 = (HistoryInfo) goodList.get(position * 3 + 1);
			HistoryInfo info3 = (HistoryInfo) goodList.get(position * 3 + 2);
			holder.tv_1.setText(info1.getName());
			holder.tv_2.setText(info2.getName());
			holder.tv_3.setText(info3.getName());

			// Blank padding items have empty names; INVISIBLE hides them but keeps their space, so
			// the cells stay in columns.
			if (info1.getName().equals("")) {
				holder.tv_1.setVisibility(View.INVISIBLE);
			}

			if (info2.getName().equals("")) {
				holder.tv_2.setVisibility(View.INVISIBLE);
			}
			if (info3.getName().equals("")) {
				holder.tv_3.setVisibility(View.INVISIBLE);
			}
			// The header appears only when the first cell carries a label containing "月", as set
			// by the handler on each month's first item.
			if (info1.getImage_cover().indexOf("月") != -1) {
				holder.ll_month.setVisibility(View.VISIBLE);
				holder.tv_month.setText(info1.getImage_cover());
			}
			if (info1.getName().equals("")) {
				holder.tv_1.setVisibility(View.INVISIBLE);
			}
			options = new DisplayImageOptions.Builder().showStubImage(
					R.drawable.pic1).showImageForEmptyUri(R.drawable.pic1)
					.showImageOnFail(R.drawable.pic1).cacheInMemory()
					.cacheOnDisc().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			// Padding items have an empty image URL and are skipped, so their ImageView keeps
			// whatever the layout defines.
			if (!info1.getImage_history().equals("")) {
				imageLoader.displayImage(info1.getImage_history(), holder.iv_1,
						options);
			}
			if (!info2.getImage_history().equals("")) {
				imageLoader.displayImage(info2.getImage_history(), holder.iv_2,
						options);
			}
			if (!info3.getImage_history().equals("")) {
				imageLoader.displayImage(info3.getImage_history(), holder.iv_3,
						options);
			}

			return view;
		}
	}

}
