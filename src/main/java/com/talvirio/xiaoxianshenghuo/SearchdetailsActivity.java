/*
 * Shows product search results for a keyword that arrives in the launching Intent under
 * "titleName". Each fetch runs on a background thread that builds a JSON request with keywords,
 * page and a page_size of 10, posts it, and passes the raw reply to the handler on the main thread
 * under a message code: 2 replaces the list, 5 appends a page, 3 reports a failure and 6 reports
 * no network on a pull. The handler rewrites goodList, page and maxPage, and MyAdapter reads
 * goodList directly, so the list must be replaced or notified after each change. Tapping a row
 * opens DetailsActivity with that product's fields.
 */
package com.talvirio.xiaoxianshenghuo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.talvirio.xiaoxianshenghuo.model.Goods;
import com.talvirio.xiaoxianshenghuo.utils.CustomProgressDialog;
import com.talvirio.xiaoxianshenghuo.utils.HasSdk;
import com.talvirio.xiaoxianshenghuo.utils.HttpConBase;
import com.talvirio.xiaoxianshenghuo.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * 搜索列表详情
 * 
 */
public class SearchdetailsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private MyAdapter adapter;// 适配器1
	/**
	 * Shared by the handler, which replaces or extends it, and MyAdapter, which reads it on every
	 * getCount/getView call; both run on the main thread.
	 */
	private List<Object> goodList;//全局列表
	/**
	 * Holds only the most recently loaded page; its items are then appended to goodList.
	 */
	private List<Object> ziList;// 每页加载的数据
	private Goods mGoods;// 商品对象
	ImageDownloader mDownloader;// 图片加载工具
	/**
	 * Taken from the server's "page_total"; it decides whether pull-to-load-more is enabled.
	 */
	private int maxPage;// 最大页数
	/**
	 * Current page number, starting at 1. onLoadMore raises it before sending the request, and the
	 * handler lowers it again on failure, never below 1.
	 */
	private int page = 1;//页数
	private XListView listView;//列表
	TextView tv_title;//标题
	LinearLayout ll_history;//返回
	RelativeLayout title;
	private ImageView iv;
	 /**
	  * Search keyword, used both as the screen title and in every request.
	  */
	 String guanjianci;
	
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchdetals);
		guanjianci=getIntent().getStringExtra("titleName");
		tv_title=(TextView)findViewById(R.id.tv_title);
		ll_history=(LinearLayout)findViewById(R.id.ll_history);
		tv_title.setText(guanjianci);
		ll_history.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.listView);// 搜索结果列表
		listView.setOnItemClickListener(this);
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		iv=(ImageView)findViewById(R.id.iv_bg);
		title=(RelativeLayout)findViewById(R.id.title);
		// The first load happens only when connected. Offline, the list gets an adapter over the
		// empty goodList, a toast, load-more disabled and a fallback background.
		if (getNetConnection()) {
			CustomProgressDialog.createDialog(SearchdetailsActivity.this,
					"正在下载数据中...");
			new Thread(new Runnable() {
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("keywords",guanjianci);//关键字
						json.put("page","1");//页数
						json.put("page_size", "10");//每页的内容
						// The request object goes to HasSdk.setPublic before toString(), so the
						// posted body reflects its state after that call.
						HasSdk.setPublic("products_search", json,
								SearchdetailsActivity.this);
						String jsonData = HttpConBase.getJsonByPost(
								"http://www.shop.example/?q=xxapi",
								json.toString(), "utf-8");// 服务器地址
						System.out.println("json.toString=================="+json.toString());
						System.out.println("jsonData=================="+jsonData);
						// Code 2 makes the handler treat the reply as a fresh first page. Any
						// exception while building or posting sends code 3 instead.
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = jsonData;
						System.out.println("json===="+jsonData);
						handler.sendMessage(msg);
					} catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		} else {
		
			adapter = new MyAdapter(SearchdetailsActivity.this);
			listView.setAdapter(adapter);// 适配器加载
			Toast.makeText(SearchdetailsActivity.this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
			listView.setPullLoadEnable(false);// 上拉加载更多
			listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
		}
		// Registered in both branches, so the user can pull to retry after an offline start.
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull starts a request only when getProgressState() returns true.
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						public void run() {
							if (getNetConnection()) {
								// A refresh always restarts at page 1 and reuses code 2, so the
								// result replaces the list. The "success" preference set here is
								// reset by the code-2 handler.
								page = 1;// 点击页数
								JSONObject json = new JSONObject();
								try {
									json.put("keywords",guanjianci);//关键字
									json.put("page","1");//点击页数
									json.put("page_size", "10");
									HasSdk.setPublic("products_search", json,
											SearchdetailsActivity.this);
									String jsonData = HttpConBase.getJsonByPost(
											"http://www.shop.example/?q=xxapi",
											json.toString(), "utf-8");
									Message msg = Message.obtain();
									msg.what = 2;
									msg.obj = jsonData;
									savePreferences("success", "chenggong");
									handler.sendMessage(msg);
								} catch (Exception e1) {
									e1.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							}else{
								// Without a connection no request is made; code 6 just stops the
								// pull indicators.
								handler.sendEmptyMessage(6);
							}
						}
					}).start();
				}
			}

			@Override
			public void onLoadMore() {
				if (listView.getProgressState()) {
					new Thread(new Runnable() {
						public void run() {
							if (getNetConnection()) {
								// The page is raised before the request. For example, at page 2 a
								// load-more asks for page 3, and a server error or code 3 rolls it
								// back to 2.
								page++;
								JSONObject json = new JSONObject();
								try {
									json.put("keywords",guanjianci);
									json.put("page",page+"");
									json.put("page_size", "10");
									HasSdk.setPublic("products_search", json,
											SearchdetailsActivity.this);
									String jsonData = HttpConBase.getJsonByPost(
											"http://www.shop.example/?q=xxapi",
											json.toString(), "utf-8");
									Message msg = Message.obtain();
									// Code 5 makes the handler append the reply rather than
									// replace the list.
									msg.what = 5;
									msg.obj = jsonData;
									handler.sendMessage(msg);
								} catch (Exception e1) {
									e1.printStackTrace();
									handler.sendEmptyMessage(3);
								}
							}else{
								handler.sendEmptyMessage(6);
							}
						}
					}).start();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_history://返回
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			break;
		}
	}

	/**
	 * 获得当前屏幕分辨率
	 * */
	public int getFenbianlv1() {
		// Only the width is returned.
		Display mDisplay = getWindowManager().getDefaultDisplay();
		int W = mDisplay.getWidth();
		int H = mDisplay.getHeight();
		return W;
	}

	
	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper,
	 * and all UI and list changes from the worker threads happen here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {// 全局
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					// "0000" is the only error_code treated as success; anything else shows
					// error_msg and resets page to 1.
					if (j.getString("error_code").equals("0000")) {
						page = 1;// 赋页数初始值
						String goods = "";
						try {
							goods = j.getString("products");
							// If "products" or "page_total" is missing or not a number, goods
							// stays "" and maxPage keeps its previous value.
							maxPage = Integer.parseInt(j
									.getString("page_total"));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						goodList.clear();
						if (!goods.equals("") || goods != null) {
							try {
								// goodList is replaced by the parser's new list. The adapter reads
								// the field itself, so it sees the new list.
								goodList = ParseJsonCommon.parseJsonData(
										goods, Goods.class);// 全局
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// A new adapter is built each time but attached only when there are
						// results. An empty result hides the list and shows the placeholder image.
						adapter = new MyAdapter(SearchdetailsActivity.this);
						if (goodList.size() > 0) {
							listView.setVisibility(View.VISIBLE);	
							iv.setVisibility(View.GONE);	
							listView.setAdapter(adapter);// 适配器加载
						} else {
							sendHandlerMessage("暂时没有产品!");
							listView.setVisibility(View.GONE);	
							iv.setVisibility(View.VISIBLE);	
						}
						// For example, page_total "3" enables load-more and "1" disables it.
						if (maxPage > 1) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}

						CustomProgressDialog.stopProgressDialog();
						// Clears the marker that onRefresh stored before sending its message.
						if (getPreference("success").equals("chenggong")) {
							savePreferences("success", "buchenggong");
						}
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					} else {// 返回服务器错误
						sendHandlerMessage(j.getString("error_msg"));
						CustomProgressDialog.stopProgressDialog();
						page = 1;
						listView.stopRefresh();
						listView.setRefreshTime(new Date().toLocaleString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgressDialog.stopProgressDialog();
					sendHandlerMessage("服务器错误!");
					handler.sendEmptyMessage(3);
				}
			}
			if (msg.what == 5) {//上拉加载更多
				try {
					JSONObject j = new JSONObject((String) msg.obj);
					if (j.getString("error_code").equals("0000")) {
							String goods = "";
						try {
							goods = j.getString("products");
							maxPage = Integer.parseInt(j
									.getString("page_total"));
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// For example, after loading page 3 with page_total 3, load-more is
						// switched off.
						if (page >= maxPage) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
						ziList.clear();// 清空子列表
						if (!goods.equals("") || goods != null) {
							try {
								ziList = ParseJsonCommon.parseJsonData(goods,
										Goods.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Appends the new page. The adapter is only notified below, not
							// replaced, so scroll position is kept.
							goodList.addAll(ziList);// 添加该页面数据
						}
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
						listView.stopLoadMore();

					} else {
						Toast.makeText(SearchdetailsActivity.this,
								"数据返回错误!", Toast.LENGTH_SHORT).show();
						// Undoes the increment made in onLoadMore, so the same page is requested
						// again on the next pull.
						if (page > 1) {
							page--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
			// Shared failure path for all request kinds. On a failed first load page is already 1,
			// so only the indicators and dialog are stopped.
			if (msg.what == 3) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(SearchdetailsActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
				if (page > 1) {
					page--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
			}
			// With no network on a pull, the refresh and load-more indicators are stopped.
			if(msg.what==6){
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	};
	
	/**
	 * A thin view over goodList: count and items come straight from the outer field, and item ids
	 * are positions.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context) {
			super();
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return goodList.size();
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
			GoodHodler mHodler;
			// A recycled row keeps its holder through the view tag. The child views are still
			// looked up again on every call.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.layout_main_item, null);
				mHodler = new GoodHodler();
				convertView.setTag(mHodler);
			} else
				mHodler = (GoodHodler) convertView.getTag();
			mHodler.rl_jieshao=(RelativeLayout)convertView.findViewById(R.id.rl_jieshao);//简介的背景色
			mHodler.tv_item_name = (TextView)convertView.findViewById(R.id.tv_item_name);//标题
			mHodler.iv_aa = (ImageView)convertView.findViewById(R.id.iv_aa);//主要的产品图
			mHodler.rl_title_picture=(RelativeLayout)convertView.findViewById(R.id.rl_title_picture);//主效果图高斯模糊的背景色
			mHodler.ll_title = (LinearLayout)convertView.findViewById(R.id.ll_title);
			mHodler.ll_title1 = (LinearLayout)convertView.findViewById(R.id.ll_title1);
			mHodler.tv_title_item = (TextView)convertView.findViewById(R.id.tv_title_item);
			mHodler.tv_item_name = (TextView)convertView.findViewById(R.id.tv_item_name);
			mHodler.tv_item_miaoshu = (TextView)convertView.findViewById(R.id.tv_item_miaoshu);
			mHodler.iv_daishangshi=(ImageView)convertView.findViewById(R.id.iv_daishangshi);
			mHodler.iv_yishangshi=(ImageView)convertView.findViewById(R.id.iv_yishangshi);
			// Both title rows are hidden for every item in this screen.
			mHodler.ll_title.setVisibility(View.GONE);
			mHodler.ll_title1.setVisibility(View.GONE);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			LinearLayout.LayoutParams pictureParams = (LinearLayout.LayoutParams) mHodler.rl_title_picture.getLayoutParams();
			// Keeps a 640:300 aspect ratio against screen width. For example, 1080 px wide gives
			// 1080 / 640.0 * 300 = 506.25, stored as 506.
			pictureParams.height = (int) (dm.widthPixels / 640.0 * 300);
			mHodler.rl_title_picture.setLayoutParams(pictureParams);
			final Goods goodInfo = (Goods) goodList.get(position);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Name and description are each limited to half the screen width, for example 540 px
			// on a 1080 px screen.
			params.width=dm.widthPixels/2;
			mHodler.tv_item_name.setLayoutParams(params);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params1.width = dm.widthPixels / 2;
			mHodler.tv_item_miaoshu.setLayoutParams(params1);
			mHodler.tv_item_miaoshu.setText(goodInfo.getTaste());// 填入描述
			mHodler.tv_item_name.setText(goodInfo.getName());
			if (mDownloader == null)//创建图片管理处理器
				mDownloader = new ImageDownloader();
			// The cover URL is stored as the image view's tag so the download callback can find
			// the row. A recycled row gets the new URL, so a late bitmap for the old item finds no
			// match.
			mHodler.iv_aa.setTag(goodInfo.getImage_cover());
			// Sale status "1" shows the iv_yishangshi badge; any other value shows iv_daishangshi.
			if(goodInfo.getSalestatus().equals("1")){
				mHodler.iv_yishangshi.setVisibility(View.VISIBLE);
				mHodler.iv_daishangshi.setVisibility(View.GONE);
			}else {
				mHodler.iv_yishangshi.setVisibility(View.GONE);
				mHodler.iv_daishangshi.setVisibility(View.VISIBLE);
			}
			mDownloader.imageDownload(goodInfo.getImage_cover(),
							mHodler.iv_aa, "/meiyin/xiaoxianshenghuo",
							SearchdetailsActivity.this, new OnImageDownload() {

								@Override
								public void onDownloadSucc(Bitmap bitmap,
										String c_url, ImageView mimageView) {
									// The view is looked up by URL tag instead of using
									// mimageView, so only a row still showing that product
									// receives the bitmap. The tag is then cleared so the same
									// view is not matched again.
									ImageView mImageView = (ImageView) listView
											.findViewWithTag(c_url);
									if (mImageView != null) {
										mImageView.setImageBitmap(bitmap);
										mImageView.setTag("");
									}
								}

							});
			return convertView;
		}
	}
	
	/**
	 * 新品画面viewholder
	 * */
	class GoodHodler {
		/**
		 * Caches row child views between getView calls for recycled rows.
		 */
		ImageView iv_aa,iv_yishangshi,iv_daishangshi;//左边的颜色和图片
		RelativeLayout rl_title_picture;//滤潮背景图
		RelativeLayout rl_jieshao;//背景色
		LinearLayout ll_title,ll_title1;
		TextView tv_title_item,tv_item_name,tv_item_miaoshu;//标题.名字.简介
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so the analytics session matches this screen's
		// visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen with the slide-out animation; repeated
		// key events go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_of_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are offset by one against goodList: position 0 and position goodList.size()+1 are
		// not goods, so only 1..size() open details, using index position-1.
		if (position !=goodList.size()+1&&position>0) {
			// The chosen product is also kept in the static MainActivity.shareinfo, alongside the
			// extras that DetailsActivity reads.
			Goods goodInfo = (Goods) goodList.get(position-1);
			MainActivity.shareinfo = goodInfo;
			Intent intent = new Intent(SearchdetailsActivity.this, DetailsActivity.class);
			intent.putExtra("id", goodInfo.getId());
			intent.putExtra("type", goodInfo.getCname());	
			intent.putExtra("pinming", goodInfo.getName());	
			intent.putExtra("address", goodInfo.getAddress());	//产地
			intent.putExtra("kougan", goodInfo.getTaste());//口感
			intent.putExtra("tupian", goodInfo.getImage_detail());
			startActivity(intent);
			overridePendingTransition(R.anim.to_right, R.anim.to_left);
		}
	}

}
