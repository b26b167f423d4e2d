/*
 * Shows one product's details taken from the launching intent's extras, then pages through related
 * goods fetched from a JSON API into a pull-to-refresh grid, and lets the user share through four
 * social platforms. Network calls run on worker threads and pass the raw JSON to handler by
 * message code: 0 carries the first page, 7 a further page, and 3 and 4 report a failure of each.
 * The page counter, maxPage and goodList are shared by onFooterRefresh, handler and MyAdapter,
 * which reads goodList directly. Sharing goes from show to shareWeb, which either shares at once
 * or authorizes first, and the platform callbacks report back through shareHandler.
 */
package com.talvirio.xiaoxianshenghuo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miloisbadboy.view.MyGridView;
import com.miloisbadboy.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.xiaoxianshenghuo.model.DetailsGood;
import com.talvirio.xiaoxianshenghuo.model.Goods;
import com.talvirio.xiaoxianshenghuo.utils.AsyncDownImage;
import com.talvirio.xiaoxianshenghuo.utils.AsyncImageView;
import com.talvirio.xiaoxianshenghuo.utils.CustomProgressDialog;
import com.talvirio.xiaoxianshenghuo.utils.HasSdk;
import com.talvirio.xiaoxianshenghuo.utils.HttpConBase;
import com.talvirio.xiaoxianshenghuo.utils.ParseJsonCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click, footer-refresh, share-result and grid-item listener, and onCreate
 * wires each of these callbacks to this instance.
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PlatformActionListener,AdapterView.OnItemClickListener {
	private LinearLayout ib_back;
	String id;
	private TextView tv_shangshi;
	private TextView daddress;
	private TextView dkougan;
	private TextView dname;
	private TextView dtype;
	private TextView tv_title;
	private AsyncImageView  iv_tupian; 
	private LinearLayout  ll_tupian;
	String kougan;
	String name;
	String tupian;
	String type;
	private LinearLayout ll_share;
	private TextView tv_diyihang;
	String address;
	private TextView tv_tast;
	PullToRefreshView mPullToRefreshView;
	/**
	 * One-based number of the last requested page. onFooterRefresh raises it before its request,
	 * and the failure paths lower it again but never below 1.
	 */
	private int page = 1;
	private MyAdapter adapter;
	/**
	 * Goods shown by the grid. The first load replaces the list and later pages are appended to
	 * it.
	 */
	private List<Object> goodList;
	/**
	 * Holds only the most recently fetched extra page until it is appended to goodList.
	 */
	private List<Object> ziList;
	private LayoutInflater inflater;
	/**
	 * Total page count from the server's page_total. It is compared with page to decide whether
	 * pulling for more stays enabled.
	 */
	private int maxPage;
	/**
	 * Singleton loader that MyAdapter uses for grid images. onCreate initialises it before any
	 * adapter exists.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	private List<Integer> listDrawable= new ArrayList<Integer>();
	MyGridView mGridView;
	private DisplayImageOptions options;
	/**
	 * Created as a field on the main thread, so every branch runs there and may touch views. The
	 * what checks are separate ifs, and one message runs at most one branch.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					// A body that is not JSON or has no error_code throws here. The catch then
					// toasts and also posts code 3.
					JSONObject j=new JSONObject((String) msg.obj);
					// Only "0000" counts as success. Any other code shows the server's error_msg
					// instead.
					if(j.getString("error_code").equals("0000")){
						DetailsActivity.this.page = 1;
						String goods=j.getString("goods");
						// If the parse below throws, goodList stays cleared and the empty-result
						// text is shown instead of the grid.
						DetailsActivity.this.goodList.clear();
						maxPage=Integer.parseInt(j.getString("page_total"));
						
						try {
							DetailsActivity.this.goodList = ParseJsonCommon.parseJsonData(goods, DetailsGood.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A new adapter is built because goodList now points at a freshly parsed
						// list.
						DetailsActivity.this.adapter = new MyAdapter(DetailsActivity.this);
						if (DetailsActivity.this.goodList.size()>0) {
							DetailsActivity.this.mGridView.setVisibility(View.VISIBLE);
							DetailsActivity.this.mGridView.setAdapter(adapter);
							// The first item's created value is saved under "time", and every
							// later page request sends it as its timestamp.
							DetailsGood info=(DetailsGood) DetailsActivity.this.goodList.get(0);
							savePreferences("time",info.getCreated());
							tv_shangshi.setVisibility(View.GONE);
						}else {
							DetailsActivity.this.mGridView.setVisibility(View.GONE);
							tv_shangshi.setVisibility(View.VISIBLE);
						}
						// With a page_total of 1 or less there is nothing more to pull, so the
						// footer is disabled.
						if(maxPage>1){
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						}else {
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						}
						CustomProgressDialog.stopProgressDialog();
					}else{
						try {
							sendHandlerMessage(j.getString("error_msg"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						CustomProgressDialog.stopProgressDialog();
						DetailsActivity.this.page=1;
					}
				}catch (Exception e1) {
					e1.printStackTrace();
					DetailsActivity.this.sendHandlerMessage("服务器错误!");
					DetailsActivity.this.handler.sendEmptyMessage(3);
				}
			}
			// Appends one more page. Example: with page_total 3, the page 2 response leaves
			// loading enabled, and the page 3 response makes page >= maxPage and disables it.
			if (msg.what == 7) {
				try {
					JSONObject j=new JSONObject((String) msg.obj);
					if(j.getString("error_code").equals("0000")){
						maxPage=Integer.parseInt(j.getString("page_total"));
						if(page>=maxPage){
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
						}else{
							mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						}
						String goods=j.getString("goods");
						// If the parse below throws, ziList stays empty, so nothing is appended
						// but the footer still completes.
						DetailsActivity.this.ziList.clear();
						try {
							DetailsActivity.this.ziList = ParseJsonCommon.parseJsonData(goods, DetailsGood.class);
						} catch (Exception e) {
							e.printStackTrace();
						}
						DetailsActivity.this.goodList.addAll(ziList);
						adapter.notifyDataSetChanged();
						mPullToRefreshView.onFooterRefreshComplete();
					}else{
						Toast.makeText(DetailsActivity.this,  "数据返回错误!", Toast.LENGTH_SHORT).show();
						// This rolls back the increment made in onFooterRefresh, so the next pull
						// asks for the same page again.
						if(page>1){
							page--;
						}
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}catch (Exception e1) {
					e1.printStackTrace();
					// Code 4 ends the footer refresh and rolls page back.
					handler.sendEmptyMessage(4);
				}
			}
			// Posted when the first load fails. It also disables pulling because no page count is
			// known.
			if (msg.what == 3) {

				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(DetailsActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				if(page>1){
					page--;
				}
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
			}
			// The load-more counterpart of code 3. It finishes the footer animation instead of
			// disabling it.
			if (msg.what == 4) {
				CustomProgressDialog.stopProgressDialog();
				Toast.makeText(DetailsActivity.this, "服务器错误!",
						Toast.LENGTH_SHORT).show();
				if(page>1){
					page--;
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_details);
		inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		ll_tupian=(LinearLayout) findViewById(R.id.ll_tupian);
		ib_back=(LinearLayout ) findViewById(R.id.ib_back);
		tv_title=(TextView) findViewById(R.id.tv_title);
		ll_share=(LinearLayout ) findViewById(R.id.ll_share);
		iv_tupian=(AsyncImageView) findViewById(R.id.iv_tupian);
		dtype=(TextView) findViewById(R.id.type);
		dname=(TextView) findViewById(R.id.pinming);
		daddress=(TextView) findViewById(R.id.address);
		dkougan=(TextView) findViewById(R.id.kougan);
		tv_shangshi=(TextView) findViewById(R.id.tv_shangshi);
		tv_diyihang=(TextView) findViewById(R.id.tv_diyihang);
		tv_tast=(TextView) findViewById(R.id.tv_tast);
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		Intent intent=getIntent();
		// Every product field comes from the launching intent's extras and is not fetched again.
		type=intent.getStringExtra("type");
		name=intent.getStringExtra("pinming");
		 kougan=intent.getStringExtra("kougan");
		 tupian=intent.getStringExtra("tupian");
		 address=intent.getStringExtra("address");
		 id=intent.getStringExtra("id");
		 dkougan.setText(kougan);
		 tv_diyihang.setText(name);
		 // The origin clause is added only when the address is non-null and non-empty.
		 if(address!=null&&!address.equals("")){
			 dtype.setText("     "+type+",产自"+address);
		 }else {
			 dtype.setText("     "+type);
		}
		tv_tast.setText(kougan);
		daddress.setText(address);
		dname.setText(name);
		tv_title.setText(name);
		// The image download pool gets one thread per available processor.
		int maxPoolSize = Runtime.getRuntime().availableProcessors();
		downImage = new AsyncDownImage(maxPoolSize, false,400,155);
		DisplayMetrics dm = new DisplayMetrics();
		DetailsActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		LinearLayout.LayoutParams pictureParams = (LinearLayout.LayoutParams) ll_tupian
				.getLayoutParams();
		// The banner keeps a 640:176 ratio to the screen width. For example, 720 px wide gives 720
		// / 640 * 176 = 198 px high.
		pictureParams.height = (int) (dm.widthPixels / 640.0 * 176);
		ll_tupian.setLayoutParams(pictureParams);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				DetailsActivity.this).build();
		// Initialised before any grid adapter can call imageLoader.displayImage.
		ImageLoader.getInstance().init(config);
		savePreferences("imageloder", "using");
		// Grid images show first_grid while loading, for an empty URI and on failure. They are
		// cached in memory and on disk and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.first_grid)
				.showImageForEmptyUri(R.drawable.first_grid)
				.showImageOnFail(R.drawable.first_grid).cacheInMemory()
				.cacheOnDisc().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// When offline, only a message is shown: no progress dialog appears and no page is
		// requested.
		if (getNetConnection() == true) {
			CustomProgressDialog.createDialog(this, "正在加载数据中...");
			// The empty check runs first, so a null tupian does not throw. Both null and empty
			// fall back to the first_detail drawable.
			if(!"".equals(tupian)&&tupian!=null){
				downImage.loadDrawable(tupian,
						"/mnt/sdcard/meiyin/xiaoxianshenghuo2", iv_tupian);
			}else {
				iv_tupian.setImageDrawable(DetailsActivity.this.getResources().getDrawable(R.drawable.first_detail));
			}
			
			// The network call runs off the main thread. Its result reaches the UI only through
			// handler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The first request always asks for page 1 with ten items and an empty
					// timestamp. HasSdk.setPublic receives the object before it is serialised and
					// posted.
					JSONObject json=new JSONObject();
					try {
						json.put("page", "1");
						json.put("page_size", "10");	
						json.put("product_id", id);
						json.put("timestamp", "");
						
						HasSdk.setPublic("goods", json,DetailsActivity.this);
						String jsonData=HttpConBase.getJsonByPost("http://shop.example/?q=xxapi", json.toString(), "utf-8");
						Message msg = Message.obtain();
						msg.what = 0;
						msg.obj = jsonData;
						handler.sendMessage(msg);
					}catch (Exception e1) {
						e1.printStackTrace();
						// Code 3 stops the progress dialog and tells of the error.
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
			
		}else {
			DetailsActivity.this.sendHandlerMessage("请检查您的网络设置!");
		}
		// The share dialog and share progress dialog are built once here and reused by show and
		// showLoding.
		ShareSDK.initSDK(this);
		dg=new Dialog(this,  R.style.FullHeightDialog);
		dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Records that the share dialog has been closed at least once.
				isdissmis=true;
			}
		});
		pd=new ProgressDialog(this);
		// Touching outside does not close the share progress, so it stays up until a share
		// callback or a failed authorization dismisses it.
		pd.setCanceledOnTouchOutside(false);
		ib_back.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		// handler reads mPullToRefreshView and mGridView. These are assigned here, still inside
		// onCreate, before the main thread can process the first-load message.
		mPullToRefreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mGridView=(MyGridView) findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Only the first press of a held back key is handled. It leaves with the same slide
		// animation as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			return true;  
		} 
		return super.onKeyDown(keyCode, event);  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_of_right);
			break;
		case R.id.ll_share:
			show();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The network check and the request both run off the main thread, so a slow check does not
		// block the pull gesture.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(getNetConnection()==true){
					JSONObject json=new JSONObject();
					try {
						// page is raised before the request, and handler codes 4 and 7 lower it
						// again when the request or the response fails.
						page++;
						json.put("page", page+"");
						json.put("page_size", "10");	
						json.put("product_id", id);
						// Sends the timestamp saved from the first item of the first load, or
						// whatever "time" last held.
						json.put("timestamp", getPreference("time"));
						HasSdk.setPublic("goods", json,DetailsActivity.this);
						String jsonData=HttpConBase.getJsonByPost("http://shop.example/?q=xxapi", json.toString(), "utf-8");
						Message msg = Message.obtain();
						msg.what = 7;
						msg.obj = jsonData;
						handler.sendMessage(msg);
					}catch (Exception e1) {
						e1.printStackTrace();
						handler.sendEmptyMessage(4);
					}
				}else {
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
	 * Caches a grid cell's child views on the cell through its tag.
	 */
	class  DetailsHolder{
		ImageView iv_gridview_item;
		TextView tv_gridview_item_name;
		TextView tv_gridview_item_name1;
		TextView tv_gridview_item;
		
	}
	/**
	 * Reads the outer goodList directly, so appends show after notifyDataSetChanged, while a
	 * replaced list needs a new adapter.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		public MyAdapter(Context context) {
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
			DetailsHolder holder = null;
			// A recycled view without a holder tag is treated like a new one and inflated again.
			if (convertView != null && convertView.getTag() != null) {
				holder = (DetailsHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.grid_item, null);
				holder = new DetailsHolder();
				convertView.setTag(holder);
			}

			// The children are looked up again on every call, even for a reused holder, so the
			// fields always match this convertView.
			holder.iv_gridview_item = (ImageView) convertView
					.findViewById(R.id.iv_gridview_item);
			holder.tv_gridview_item_name = (TextView) convertView
					.findViewById(R.id.tv_gridview_item_name);
			holder.tv_gridview_item_name1 = (TextView) convertView
					.findViewById(R.id.tv_gridview_item_name1);
			holder.tv_gridview_item = (TextView) convertView
					.findViewById(R.id.tv_gridview_item);
			// The original price is drawn struck through next to the discount price.
			holder.tv_gridview_item_name1.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams pictureParams = (LinearLayout.LayoutParams) holder.iv_gridview_item
					.getLayoutParams();
			// Cells keep a 400:155 ratio to the full screen width. For example, 720 px gives 720 /
			// 400 * 155 = 279 px.
			pictureParams.height = (int) (dm.widthPixels / 400.0 * 155);
			holder.iv_gridview_item.setLayoutParams(pictureParams);
			DetailsGood info = (DetailsGood) goodList.get(position);
			holder.tv_gridview_item_name.setText("￥"+info.getGoods_discount_price());
			holder.tv_gridview_item_name1.setText("￥"+info.getGoods_ori_price());
			holder.tv_gridview_item.setText(info.getGoods_title());
			
			imageLoader.displayImage(info.getGoods_image(), holder.iv_gridview_item, options);
			return convertView;
		}
	}
	/**
	 * Opens the share progress only when it is not already showing, so repeated share taps do not
	 * stack dialogs.
	 */
	public void showLoding() {
		if (!pd.isShowing()) {
			pd.setMessage("正在加载,请稍后...");
			pd.show();
		}
	}
	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. For
	 * example, at density 1.5, 300 dp gives 450.5, which becomes 450.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	Dialog dg;
	public boolean isdissmis=false;
	/**
	 * The layout and its listeners are inflated again on every opening. A tap while the dialog is
	 * already visible does nothing.
	 */
	public void show() {
		if (!dg.isShowing()) {
			View v = LayoutInflater.from(this).inflate(R.layout.share, null);
			dg.setContentView(v, new ViewGroup.LayoutParams(dip2px(this, 300),
					dip2px(this, 410)));
			v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dg.dismiss();
						}
					});
			v.findViewById(R.id.QQZONE).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// All four buttons share the same MainActivity.shareinfo and differ
							// only in the platform name.
							shareWeb(QZone.NAME, MainActivity.shareinfo);
						}
					});
			v.findViewById(R.id.WEIXIN).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							shareWeb(Wechat.NAME, MainActivity.shareinfo);
						}
					});
			v.findViewById(R.id.WEIXINPENGYOU).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							shareWeb(WechatMoments.NAME, MainActivity.shareinfo);
						}
					});
			v.findViewById(R.id.qq).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					shareWeb(QQ.NAME, MainActivity.shareinfo);
					
				}
			});
			dg.show();
		}

	}
	
	// 微信朋友圈分享的参数如
		private void ShareWechat(Platform.ShareParams sp, String title, String msg,
				String url, String icon) {
			// share type 4: web page
			sp.setShareType(4);
			// Share type 4 with a plain URL is the web-page form used for both WeChat targets.
			sp.setTitle(title);
			sp.setUrl(url);
			sp.setImageUrl(icon);
			sp.setText(msg);
		}

	
		/**
		 * QQ Zone and QQ attach the link as a title URL, not as a plain URL.
		 */
		private void ShareQZone(Platform.ShareParams sp, String title, String msg,
				String url, String icon) {
			sp.setTitle(title);
			sp.setTitleUrl(url);
			sp.setImageUrl(icon);
			sp.setText(msg);
		}

	
		private void ShareQQ(Platform.ShareParams sp, String title, String msg,
				String url, String icon) {
			sp.setTitle(title);
			sp.setTitleUrl(url);
			sp.setImageUrl(icon);
			sp.setText(msg);
		}
		
		
		/**
		 * @param name
		 *            平台名称
		 * @param info 分享figure为网络图片
		 */
		public void shareWeb(String name, Goods info) {
			// The progress dialog opens before the validity check, so both the direct and the
			// authorize paths must end by dismissing it.
			ShareSDK.initSDK(this);
			Platform plat = ShareSDK.getPlatform(name);
			showLoding();
			if (plat.isValid()) {
				String title = info.getShare_title();
				String msg = info.getShare_desc();
				String url = info.getShare_url();
				String icon=info.getShare_image();
				Platform.ShareParams sp = new Platform.ShareParams();
				// A name other than the four handled here gets empty share parameters.
				if (name.equals(QQ.NAME)) {
					ShareQQ(sp, title, msg, url, icon);
				} else if (name.equals(QZone.NAME)) {
					ShareQZone(sp, title, msg, url, icon);
				} else if (name.equals(Wechat.NAME)
						|| name.equals(WechatMoments.NAME)) {
					ShareWechat(sp, title, msg, url, icon);
				}
				// The outcome arrives through this activity's onComplete, onCancel or onError.
				plat.setPlatformActionListener(this);
				plat.share(sp);
			} else {
				// After a successful authorization the share is retried with
				// MainActivity.shareinfo, not with the info passed in. Failure or cancellation
				// only closes the progress dialog.
				authorize(name, new PlatformActionListener() {
					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						pd.dismiss();
					}

					@Override
					public void onComplete(Platform arg0, int arg1,
							HashMap<String, Object> arg2) {
						shareWeb(arg0.getName(), MainActivity.shareinfo);
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						pd.dismiss();
					}
				});
			}
		}
		// 授权登陆
		public boolean authorize(String name, PlatformActionListener pl) {
			// Clears any stored account first so the user is asked to authorize again, then starts
			// authorization through showUser(null). It always returns true.
			ShareSDK.initSDK(this);
			Platform plat = ShareSDK.getPlatform(name);
			plat.getDb().removeAccount();
			plat.setPlatformActionListener(pl);
			plat.showUser(null);
			return true;
		}
		ProgressDialog pd;
		/**
		 * Turns the platform callbacks into UI work on the main thread: 0 means success, 1 cancel
		 * and 2 error.
		 */
		private Handler shareHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					DetailsActivity.this.pd.dismiss();
					DetailsActivity.this.sendHandlerMessage("分享成功");
					// Only a successful share closes the share dialog, so the user can try another
					// platform after a failure.
					if(dg.isShowing()){
						dg.dismiss();
					}
				}
				if (msg.what == 2) {
					DetailsActivity.this.pd.dismiss();
					DetailsActivity.this.sendHandlerMessage("分享失败");
				}
				if (msg.what == 1) {
					// Cancel dismisses the progress only when it is showing.
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					DetailsActivity.this.sendHandlerMessage("分享返回");
				}
			}
		};
		/**
		 * Platform results for direct shares are only posted here, and all UI work happens in
		 * shareHandler.
		 */
		@Override
		public void onCancel(Platform arg0, int arg1) {
			shareHandler.sendEmptyMessage(1);
			
		}
		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			System.out.println("complete");
			shareHandler.sendEmptyMessage(0);
		}
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			System.out.println("onError");
			shareHandler.sendEmptyMessage(2);
		}
		/**
		 * A static field shared by every instance of the activity, replaced each time onCreate
		 * runs.
		 */
		static AsyncDownImage downImage ;
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes goodList directly because the adapter shows that list in order.
			DetailsGood info=(DetailsGood) goodList.get(position);
			Intent intent = new Intent(DetailsActivity.this,
					WebAcitivity.class);
			intent.putExtra("url",info.getClick_url());
			intent.putExtra("name",name);
			startActivity(intent);
			overridePendingTransition(R.anim.to_right,
					R.anim.to_left);
		}
}
