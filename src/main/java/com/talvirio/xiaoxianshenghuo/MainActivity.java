/*
 * Shows the home screen: a pull-to-refresh list of goods, loaded page by page from one JSON
 * endpoint after a first request that checks for a newer app version. Each network call runs on a
 * new background thread and posts its reply to the shared handler under a message code: 0 version
 * reply, 1 version failure, 2 first page, 5 next page, 3 server error, 6 no network. The handler
 * then updates page, maxPage, goodList and daiposition on the main thread, and MyAdapter reads
 * them from there. On first launch a desk shortcut is made and loading waits for a tap on the
 * splash; later launches load at once. An accepted update downloads the package to external
 * storage and checks that it carries this app's package name and signing certificates before
 * handing it to the installer.
 */
package com.talvirio.xiaoxianshenghuo;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getui.geshusdk.GSMonitor;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.talvirio.xiaoxianshenghuo.XListView.IXListViewListener;
import com.talvirio.xiaoxianshenghuo.model.Goods;
import com.talvirio.xiaoxianshenghuo.utils.CustomProgressDialog;
import com.talvirio.xiaoxianshenghuo.utils.HasSdk;
import com.talvirio.xiaoxianshenghuo.utils.HttpConBase;
import com.talvirio.xiaoxianshenghuo.utils.ParseJsonCommon;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import yanbin.imagelazyload.ImageDownloader;
import yanbin.imagelazyload.OnImageDownload;

/**
 * Acts as the click listener for the history and search bars and as the item listener for the
 * goods list; every other listener is an anonymous class that shares these fields.
 */
public class MainActivity extends BaseActivity implements OnClickListener, OnItemClickListener{

	private XListView listView;
	/**
	 * Goods rows shown by MyAdapter; replaced on each first-page load and extended on each
	 * next-page load.
	 */
	private List<Object> goodList;
	/**
	 * Holds only the most recent next page before it is appended to goodList.
	 */
	private List<Object> ziList;
	private LinearLayout ll_history;//历史
	private LinearLayout ll_search;//搜索
	private Goods mGoods;
	/**
	 * Last page requested; onLoadMore raises it before sending, and failure codes 3 and 5 lower it
	 * again, never below 1.
	 */
	private int page = 1;
	/**
	 * Taken from the reply's page_total; once page reaches it, pull-to-load is turned off.
	 */
	private int maxPage;
	private ImageView iv_splash;
	public  String version;
	public static String token="";
	private String versionUrl;
	private  MyAdapter adapter;
	private RelativeLayout titile;
	/**
	 * Index of the first good whose sale status is 0; MyAdapter shows the ll_title1 block on that
	 * row only when the index is not 0. If no good has status 0, the value from the previous load
	 * stays.
	 */
	private int daiposition=0;
	ImageDownloader mDownloader;
	public static String client_id;
	private String pinpai;
	private String xinhao;
	private String xitonghao;
	private static final String TRACK_URL_EXPORT = "http://track.data.getui.com/act?k=YOUR_TRACK_KEY&p=YOUR_TRACK_PID";
	/**
	 * Set to the tapped good just before DetailsActivity starts, so it holds the last item opened.
	 */
	public static Goods shareinfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The push, analytics and GSMonitor SDKs are started before any view is looked up, and
		// addTrack sends the tracking call at once.
		PushManager.getInstance().initialize(this.getApplicationContext());
		MobclickAgent.updateOnlineConfig(this);
		GSMonitor.init(this.getApplicationContext(),true);
		addTrack();
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		titile =(RelativeLayout) findViewById(R.id.title);
		ll_history.setOnClickListener(this);
		ll_search.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		goodList = new ArrayList<Object>();
		ziList = new ArrayList<Object>();
		iv_splash = (ImageView) findViewById(R.id.iv_splash);
		version=getAppVersionName(this);
		token = PushManager.getInstance().getClientid(this);
		// The push client id is stored only while the token preference is empty, so the first id
		// recorded is kept.
		if(getPreference("token").equals("")||getPreference("token")==null){
			savePreferences("token",token);
		}
		client_id=getIeme();
		pinpai= android.os.Build.BRAND;//手机品牌
		xinhao=android.os.Build.MODEL; // 手机型号
		xitonghao=android.os.Build.VERSION.RELEASE; // 系统版本号
		// Brand and model are stored joined into one string; like the other device values, each is
		// written only once.
		if(getPreference("pinpai").equals("")||getPreference("pinpai")==null){
			savePreferences("pinpai",pinpai+xinhao);
		}
		if(getPreference("xitonghao").equals("")||getPreference("xitonghao")==null){
			savePreferences("xitonghao",xitonghao);
		}
		// Screen size is saved as width*height from getFenbianlv.
		if(getPreference("fenbianlv").equals("")||getPreference("fenbianlv")==null){
			savePreferences("fenbianlv",getFenbianlv());
		}
		HasSdk.init(this, MainActivity.this);
		
		
		// Written on every launch, unlike the device values above.
		savePreferences("shangshi","2");
		// kuaijie records that the first launch has happened: the first time, a shortcut is made
		// and the splash waits for a tap; afterwards loading starts here.
		if(!getPreference("kuaijie").equals("2")){
			createDeskShortCut();
    		iv_splash.setVisibility(View.VISIBLE);
    		savePreferences("kuaijie", "2");
		}else{
			iv_splash.setVisibility(View.GONE);
			if (getNetConnection()) {
				try{
					// Puts .nomedia files in the three image folders; if a folder is missing,
					// createNewFile throws IOException, which skips the remaining files and is
					// only logged, so loading goes on.
					File  newfile = new File("/mnt/sdcard/meiyin/xiaoxianshenghuo", ".nomedia");
					File  newfile1 = new File("/mnt/sdcard/meiyin/xiaoxianshenghuo1", ".nomedia");
					File  newfile2 = new File("/mnt/sdcard/meiyin/xiaoxianshenghuo2", ".nomedia");
					if (!newfile.exists()) {
						newfile .createNewFile();//不存在则创建
						}
					if (!newfile1.exists()) {
						newfile1.createNewFile();//不存在则创建
						}
					if (!newfile2.exists()) {
						newfile2.createNewFile();//不存在则创建
						}
				}catch(IOException e){
        					e.printStackTrace();
        				}
			// The progress dialog stays up until the handler stops it, either after a product page
			// or when the update dialog appears.
			CustomProgressDialog.createDialog(MainActivity.this,"正在下载数据中...");
		 	new Thread(new Runnable() {
				
					@Override
					public void run() {
						// The version request carries only what HasSdk.setPublic adds for the
						// app_version action; the reply goes to the handler as code 0 and any
						// failure as code 1, and both end in a product load unless an update is
						// offered.
						JSONObject json = new JSONObject();
						try {
							HasSdk.setPublic("app_version", json, MainActivity.this);
							String jsonData = HttpConBase.getJsonByPost("http://www.shop.example/?q=xxapi",
									json.toString(), "utf-8");
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = jsonData;
							MainActivity.this.handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							MainActivity.this.handler.sendEmptyMessage(1);
						}
	        		}
	        }).start();
		    }else{
		    	
		    	// Offline path: goodList is still empty here, so the new adapter shows no rows,
		    	// load-more is off and the gg background is shown.
		    	adapter = new MyAdapter(this);
    			listView.setAdapter(adapter);
    			Toast.makeText(this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
    			listView.setPullLoadEnable(false);
    			listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
    			
		    }
		}
		
		
		// Runs the same steps as the later-launch branch above, once the splash is tapped and
		// hidden.
		iv_splash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_splash.setVisibility(View.GONE);
				if (getNetConnection()) {
					try{
						File  newfile = new File("/mnt/sdcard/meiyin/xiaoxianshenghuo", ".nomedia");
						File  newfile1 = new File("/mnt/sdcard/meiyin/xiaoxianshenghuo1", ".nomedia");
						File  newfile2 = new File("/mnt/sdcard/meiyin/xiaoxianshenghuo2", ".nomedia");
						if (!newfile.exists()) {
							newfile .createNewFile();//不存在则创建
							}
						if (!newfile1.exists()) {
							newfile1.createNewFile();//不存在则创建
							}
						if (!newfile2.exists()) {
							newfile2.createNewFile();//不存在则创建
							}
					}catch(IOException e){
	        					e.printStackTrace();
	        				}
				CustomProgressDialog.createDialog(MainActivity.this,"正在下载数据中...");
			 	new Thread(new Runnable() {
					@Override
					public void run() {
							JSONObject json = new JSONObject();
							try {
								HasSdk.setPublic("app_version", json, MainActivity.this);
								String jsonData = HttpConBase.getJsonByPost("http://www.shop.example/?q=xxapi",
										json.toString(), "utf-8");
								Message msg = Message.obtain();
								msg.what = 0;
								msg.obj = jsonData;
								MainActivity.this.handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								MainActivity.this.handler.sendEmptyMessage(1);
							}
		        		}
		        }).start();
			    }else{
			    	adapter = new MyAdapter(MainActivity.this);
	    			listView.setAdapter(adapter);
	    			Toast.makeText(MainActivity.this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
	    			listView.setPullLoadEnable(false);
	    			listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
			   }
			}
		});
		listView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				
				// Refresh and load-more only act when getProgressState() returns true; otherwise
				// the pull is ignored.
				if (listView.getProgressState() == true) {
					
					new Thread(new Runnable() {
						@Override
						public void run() {
								// Network state is checked on the worker thread; without a
								// connection, code 6 just stops the refresh and load-more
								// indicators.
								if (getNetConnection()) {
									// A refresh always restarts at page 1 with 10 items per page;
									// the reply comes back as code 2, which replaces goodList.
									page = 1;
									JSONObject json = new JSONObject();
									try {
										json.put("page", "1");
										json.put("page_size", "10");
										HasSdk.setPublic("products", json, MainActivity.this);
										String jsonData = HttpConBase.getJsonByPost("http://www.shop.example/?q=xxapi",
												json.toString(), "utf-8");
										Message msg = Message.obtain();
										msg.what = 2;
										msg.obj = jsonData;
										// success is set to chenggong before code 2 is sent, and
										// the handler resets it to buchenggong once the list is
										// shown.
										savePreferences("success", "chenggong");
										MainActivity.this.handler.sendMessage(msg);
									} catch (Exception e) {
										e.printStackTrace();
										MainActivity.this.handler.sendEmptyMessage(3);
									}
								}else{
									MainActivity.this.handler.sendEmptyMessage(6);
								}
			        		}
			        }).start();
				}
			}

			@Override
			public void onLoadMore() {
				if (listView.getProgressState() == true) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (getNetConnection()) {
								// page is raised before the request, e.g. 2 becomes 3; if the
								// request fails, code 3 lowers it back to 2, so the same page is
								// asked for next time.
								page = page + 1;
								JSONObject json = new JSONObject();
								try {
									json.put("page", page + "");
									json.put("page_size", "10");
									HasSdk.setPublic("products", json, MainActivity.this);
									String jsonData = HttpConBase.getJsonByPost(
											"http://www.shop.example/?q=xxapi",
											json.toString(), "utf-8");
									Message msg = Message.obtain();
									msg.what = 5;
									msg.obj = jsonData;
									MainActivity.this.handler.sendMessage(msg);
								}  catch (Exception e) {
									e.printStackTrace();
									MainActivity.this.handler.sendEmptyMessage(3);
								}
							}else{
								MainActivity.this.handler.sendEmptyMessage(6);
							}
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * Asks the launcher, by broadcast, to add a home-screen icon with the app name and launcher
	 * icon that opens this activity as a MAIN/LAUNCHER entry.
	 */
	public void createDeskShortCut() { 
		Log.i("coder", "------createShortCut--------"); 
		Intent shortcutIntent = new Intent( "com.android.launcher.action.INSTALL_SHORTCUT"); 
		shortcutIntent.putExtra("duplicate", false); // the launcher's extra: no second shortcut
		String title = getString(R.string.app_name); 
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title); 
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon); 

		Intent intent = new Intent(getApplicationContext(), MainActivity.class); 
		intent.setAction(Intent.ACTION_MAIN); 
		intent.addCategory(Intent.CATEGORY_LAUNCHER); 
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent); 
		sendBroadcast(shortcutIntent); 
	}
	
	
	/**
	 * Runs on the main thread, so every list, adapter and dialog change requested by the worker
	 * threads happens here; the codes are tested with separate ifs and each message matches only
	 * one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) 
		{
				if (msg.what == 0) {
					try {
						JSONObject j = new JSONObject((String) msg.obj);
						// A reply without error_code, or with malformed JSON, throws into the
						// catch below, which still loads the first product page.
						if (j.getString("error_code").equals("0000")) {
							if(!j.getString("version").equals("")&&j.getString("version")!=null){
								// Both versions are parsed as doubles: current 1.2 against server
								// 1.3 makes compare true and opens the update dialog; a value like
								// 1.2.3 cannot be parsed, throws, and the catch loads products
								// instead.
								if(compare(Double.parseDouble(version), Double.parseDouble(j.getString("version")))){
									CustomProgressDialog.stopProgressDialog();
									versionUrl=j.getString("url");
									// The progress dialog is stopped before the update dialog is
									// shown, and versionUrl is kept for downLoadApk.
									showUpdataDialog(j.getString("version"),j.getString("force"),j.getString("description"));
								}else{
									if (getNetConnection()){
										queryThread();
									}else{
										adapter = new MyAdapter(MainActivity.this);
						    			listView.setAdapter(adapter);
						    			Toast.makeText(MainActivity.this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
						    			listView.setPullLoadEnable(false);
						    			listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
									}
								}
							}else{
								if (getNetConnection()) {
									queryThread();
								}else{
									adapter = new MyAdapter(MainActivity.this);
									listView.setAdapter(adapter);
									Toast.makeText(MainActivity.this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
									listView.setPullLoadEnable(false);
									listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
								}
							}
						} else {
							// Any error_code other than 0000 skips the version check and goes
							// straight to the products.
							queryThread();
						}
					} catch (Exception e) {
						e.printStackTrace();
						queryThread();
					}
				}
				if (msg.what == 1) {
					queryThread();
				}
				if (msg.what == 2) {
					try {
						JSONObject j = new JSONObject((String) msg.obj);
						if (j.getString("error_code").equals("0000")) {
							// A first-page reply resets page to 1 and maxPage from page_total; if
							// the products string cannot be parsed, goodList stays cleared and the
							// no-products branch runs.
							page = 1;
							String goods = j.getString("products");
							goodList.clear();
							maxPage = Integer.parseInt(j.getString("page_total"));
							try {
								goodList = ParseJsonCommon.parseJsonData(goods, Goods.class);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}
							// A new adapter is made for each first page, and it reads goodList
							// directly, so the list must be replaced before setAdapter.
							adapter = new MyAdapter(MainActivity.this);
							if (goodList.size() > 0) {
								listView.setVisibility(View.VISIBLE);
								// Finds the first good with sale status 0, e.g. statuses 1,1,0,0
								// give daiposition 2.
								for (int i = 0; i < goodList.size(); i++) {
									mGoods = (Goods) goodList.get(i);
									if(mGoods.getSalestatus().equals("0")){
										daiposition=i;
										break;
									}
							  }
								
								listView.setAdapter(adapter);
							} else {
								sendHandlerMessage("暂时没有产品!");
								listView.setVisibility(View.GONE);
							}
							// Load-more is offered only when more than one page exists, e.g.
							// page_total 1 turns it off.
							if (maxPage > 1) {
								listView.setPullLoadEnable(true);
							} else {
								listView.setPullLoadEnable(false);
							}
							CustomProgressDialog.stopProgressDialog();
							if(getPreference("success").equals("chenggong")){
								savePreferences("success","buchenggong");
							}
							listView.stopRefresh();
							listView.setRefreshTime(new java.util.Date().toLocaleString());

						} else {
							sendHandlerMessage(j.getString("error_msg"));
							CustomProgressDialog.stopProgressDialog();
							page = 1;
							listView.stopRefresh();
							listView.setRefreshTime(new java.util.Date().toLocaleString());
						}
					} catch (Exception e) {
						CustomProgressDialog.stopProgressDialog();
						e.printStackTrace();
						sendHandlerMessage("服务器错误!");
						// A bad reply shows 服务器错误 here and again through code 3, which also stops
						// the indicators.
						handler.sendEmptyMessage(3);
					}
				}
				if (msg.what == 5) {
					try {
						JSONObject j = new JSONObject((String) msg.obj);
						if (j.getString("error_code").equals("0000")) {
							// After a next page, load-more stays on only while page is below
							// page_total: page 3 of 3 turns it off.
							maxPage = Integer.parseInt(j.getString("page_total"));
							if (page >= maxPage) {
								listView.setPullLoadEnable(false);
							} else {
								listView.setPullLoadEnable(true);
							}
							String goods = j.getString("products");
							ziList.clear();
							try {
								ziList = ParseJsonCommon.parseJsonData(goods,Goods.class);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// New goods are appended to the existing list and the same adapter is
							// notified, so rows already shown keep their positions.
							goodList.addAll(ziList);
							
							if (goodList.size() > 0) {
							  // daiposition is searched again over the whole list, so the first
							  // status-0 good may now lie in the appended page.
							  for (int i = 0; i < goodList.size(); i++) {
								  mGoods = (Goods) goodList.get(i);
								  if(mGoods.getSalestatus().equals("0")){
									  daiposition=i;
									  break;
								  }
							  }
							}
							adapter.notifyDataSetChanged();
							
							listView.stopRefresh();
							listView.stopLoadMore();
							
						} else {
							Toast.makeText(MainActivity.this, "数据返回错误!", Toast.LENGTH_SHORT).show();
							// The page raised by onLoadMore is taken back, so the next pull asks
							// for the same page.
							if (page > 1) {
								page = page - 1;
							}
							listView.stopRefresh();
							listView.stopLoadMore();
						}

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
				// Shared failure path for both request kinds: it stops the dialog and both
				// indicators and undoes one page step while page is above 1.
				if (msg.what == 3) {
					CustomProgressDialog.stopProgressDialog();
					Toast.makeText(MainActivity.this, "服务器错误!", Toast.LENGTH_SHORT).show();
					if(page>1){
						page=page-1;
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			// The no-network code only ends the pull animations and leaves the list as it is.
			if(msg.what == 6){
				listView.stopRefresh();
				listView.stopLoadMore();
			}	
		}
		};
		
		
		/**
		 * Loads page 1 with 10 items for the products action, answering with code 2 on success or
		 * code 3 on failure; called after the version check.
		 */
		private void queryThread(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						json.put("page", "1");
						json.put("page_size", "10");
						HasSdk.setPublic("products", json, MainActivity.this);
						String jsonData = HttpConBase.getJsonByPost("http://www.shop.example/?q=xxapi",
								json.toString(), "utf-8");
						Message msg = Message.obtain();
						msg.what = 2;
						msg.obj = jsonData;
						MainActivity.this.handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						MainActivity.this.handler.sendEmptyMessage(3);
					}
				}
			}).start();
		}
		
		
		@SuppressWarnings("deprecation")
		public void showUpdataDialog(String newVersion,final String code,String descg) {
			Builder builder = new Builder(this);
			builder.setCancelable(false);
			builder.setTitle("发现新版本V"+newVersion);
			builder.setMessage(descg);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Before the download starts, the list gets a fresh adapter and load-more is
					// turned off.
					adapter = new MyAdapter(MainActivity.this);
	    			listView.setAdapter(adapter);
	    			listView.setPullLoadEnable(false);
					downLoadApk();
				}
			});
			
			// 取消
			if (code.equals("0")) {
				builder.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Declining an optional update continues as a normal start: the
								// progress dialog and first product page, or the offline screen.
								if (getNetConnection()) {
									CustomProgressDialog.createDialog(MainActivity.this, "正在下载数据中...");

							    				queryThread();

									
								}else{
									adapter = new MyAdapter(MainActivity.this);
					    			listView.setAdapter(adapter);
					    			Toast.makeText(MainActivity.this, "您的网络连接错误，请检查更新！", Toast.LENGTH_SHORT).show();
					    			listView.setPullLoadEnable(false);
					    			listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gg));
								}
								
							}
						});
			}
			builder.show();
		}
		
		/**
		 * 下载新版本
		 */
		private void downLoadApk() {
			// Shows progress in bytes: getFileFromServer sets its maximum to the content length
			// and its progress to the bytes written.
			final ProgressDialog pd; // 进度条对话框
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage("正在下载更新");
			pd.show();
			new Thread() {
				@Override
				public void run() {
					try {
						// Download, a two-second pause, the signature check and the installer
						// start run in order on this worker thread; any failure, including a null
						// file when storage is not mounted, ends in the toast below.
						File file = getFileFromServer(versionUrl , pd);
						sleep(2000);
						// Over plain HTTP anyone on the way may swap the package: only this app,
						// signed with this app's own certificates, is offered for install.
						if (!isThisAppSigned(file)) {
							throw new Exception("the package is not this app signed as this app");
						}
						installApk(file);
						pd.dismiss(); // 结束掉进度条对话框
					} catch (Exception e) {
						// a toast may only be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity.this, "下载失败！", Toast.LENGTH_SHORT).show();
							}
						});
						 pd.dismiss();
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		/**
		 * Returns only the screen width in pixels.
		 */
		public int getFenbianlv1(){
			Display mDisplay = getWindowManager().getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int W = mDisplay.getWidth();
			@SuppressWarnings("deprecation")
			int H = mDisplay.getHeight();
			return W;
		}
		
		/**
		 * Returns null without making any request when external storage is not mounted; otherwise
		 * saves the whole response under DownLoad in external storage and returns that file.
		 */
		public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
			// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Only connecting is limited, to 5000 ms; no read timeout is set, and
				// getContentLength gives -1 when the server sends no length.
				conn.setConnectTimeout(5000);
				// 获取到文件的大小
				pd.setMax(conn.getContentLength());
				InputStream is = conn.getInputStream();
				File tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DownLoad"); 
				if (!tempFile.exists()){
					tempFile.mkdirs();
				}
				// 获取到文件名
				String apkName;
				try {
					// The name is the text after the last slash, e.g. a path ending in
					// /app_1.3.apk gives app_1.3.apk; with no slash, lastIndexOf returns -1 and
					// the whole path is used.
					apkName = path.substring(path.lastIndexOf("/") + 1);
				} catch (Exception ex) {
					apkName = getPackageName() + ".apk";
					ex.printStackTrace();
				}
				File file = new File(tempFile, apkName);
				// An existing file of the same name is overwritten.
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024 * 4];
				int len;
				int total = 0;
				try {
					// Reads 4 KB at a time, and total counts the bytes written so far, e.g. three
					// full reads report 12288.
					while ((len = (bis.read(buffer))) != -1) {
						fos.write(buffer, 0, len);
						total += len;
						// 获取当前下载量
						pd.setProgress(total);
					}
				} finally {
					// The streams and the connection are closed even if a read or write throws,
					// and the exception still reaches downLoadApk.
					fos.close();
					bis.close();
					is.close();
					conn.disconnect();
				}
				return file;
			} else {
				return null;
			}
		}
		
		/**
		 * Accepts the package only if it can be parsed, declares this app's package name and has
		 * the same signature array as the installed app, in the same order; if the installed app
		 * reports no signatures, every package is rejected.
		 */
		private boolean isThisAppSigned(File file) throws Exception {
			PackageManager pm = getPackageManager();
			PackageInfo apk = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return apk != null && getPackageName().equals(apk.packageName) && own.signatures != null
					&& own.signatures.length > 0 && Arrays.equals(own.signatures, apk.signatures);
		}

		/**
		 * Opens the saved file with the package-archive MIME type so that the system installer
		 * handles it.
		 */
		private void installApk(File file) {
			Intent intent = new Intent();
			// 执行动作
			intent.setAction(Intent.ACTION_VIEW);
			// 执行的数据类型
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
		}
		

		/**
		 * True only when the running version is lower than the server's, e.g. 1.2 against 1.3
		 * gives true and 1.3 against 1.3 gives false.
		 */
		public boolean compare(Double current, Double latest ) {
			return !(current >= latest);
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
		/**
		 * Marks a reused row view; getView looks every view up again on each call, so these fields
		 * only ever hold the current row's views.
		 */
		class GoodHodler {
			RelativeLayout rl_title_picture;
			RelativeLayout rl_jieshao;
			TextView tv_title_item;
			TextView tv_item_name;
			TextView tv_item_miaoshu;
			ImageView iv_aa;
			LinearLayout ll_title1;
			LinearLayout ll_title;
			ImageView iv_daishangshi;
			ImageView iv_yishangshi;
		}
		/**
		 * Reads MainActivity's goodList and daiposition directly instead of keeping its own copy,
		 * so changes to them appear after notifyDataSetChanged or a new setAdapter.
		 */
		public class MyAdapter extends BaseAdapter {
			private LayoutInflater inflater;
			private Context context;

			public MyAdapter(Context context) {
				this.context = context;
				inflater = LayoutInflater.from(context);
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
				GoodHodler holder = null;
				View itemView;
				// A convertView without a tag is not reused; a fresh row is inflated instead.
				if (convertView == null || (convertView.getTag() == null)) {
					itemView = inflater.inflate(R.layout.layout_main_item, null);
					holder = new GoodHodler();
					itemView.setTag(holder);
				}else{
					itemView = convertView;
					holder = (GoodHodler) convertView.getTag();
				}
				holder.rl_jieshao=(RelativeLayout) itemView.findViewById(R.id.rl_jieshao);
				holder.tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
				holder.iv_aa=(ImageView) itemView.findViewById(R.id.iv_aa);
				holder.rl_title_picture = (RelativeLayout) itemView.findViewById(R.id.rl_title_picture);
				holder.ll_title=(LinearLayout) itemView.findViewById(R.id.ll_title);
				holder.ll_title1=(LinearLayout) itemView.findViewById(R.id.ll_title1);
				holder.tv_title_item = (TextView) itemView.findViewById(R.id.tv_title_item);
				holder.tv_item_name = (TextView) itemView.findViewById(R.id.tv_item_name);
				holder.tv_item_miaoshu = (TextView) itemView.findViewById(R.id.tv_item_miaoshu);
				holder.iv_daishangshi=(ImageView) itemView.findViewById(R.id.iv_daishangshi);
				holder.iv_yishangshi=(ImageView) itemView.findViewById(R.id.iv_yishangshi);
	
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				LinearLayout.LayoutParams pictureParams = (LinearLayout.LayoutParams) holder.rl_title_picture.getLayoutParams();
				// Banner height keeps a 640:300 ratio to the screen width, e.g. 1080 px gives
				// 1080/640*300 = 506.25, stored as 506.
				pictureParams.height=(int)(dm.widthPixels/640.0*300);
				holder.rl_title_picture.setLayoutParams(pictureParams);

				final Goods goodInfo =(Goods) goodList.get(position);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Name and description are each limited to half the screen width, e.g. 540 px on a
				// 1080 px screen.
				params.width=dm.widthPixels / 2;
				holder.tv_item_name.setLayoutParams(params);
				
				
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.width=dm.widthPixels / 2;
				holder.tv_item_miaoshu.setLayoutParams(params1);
				
				holder.tv_item_miaoshu.setText(goodInfo.getTaste());
				holder.tv_item_name.setText(goodInfo.getName());
				if (mDownloader == null) {
					mDownloader = new ImageDownloader();
				}
				// The cover URL is stored as the image view's tag so that the download callback
				// can find the right view after rows are recycled.
				holder.iv_aa.setTag(goodInfo.getImage_cover());
				
				// The ll_title block shows only on the first row, and only when that good has sale
				// status 1.
				if (position==0&&goodInfo.getSalestatus().equals("1")) {
					holder.ll_title.setVisibility(View.VISIBLE);
				}else{
					holder.ll_title.setVisibility(View.GONE);
				}
				// ll_title1 marks the first good with status 0, but never on row 0, because
				// daiposition 0 also stands for no such good.
				if (daiposition!=0&&position==daiposition) {
					holder.ll_title1.setVisibility(View.VISIBLE);
				}else{
					holder.ll_title1.setVisibility(View.GONE);
				}
				// Status 1 shows the yishangshi badge; any other value shows the daishangshi
				// badge.
				if (goodInfo.getSalestatus().equals("1")) {
					
					holder.iv_yishangshi.setVisibility(View.VISIBLE);
					holder.iv_daishangshi.setVisibility(View.GONE);
				}else{
					holder.iv_yishangshi.setVisibility(View.GONE);
					holder.iv_daishangshi.setVisibility(View.VISIBLE);
				}
				// Images are cached under /meiyin/xiaoxianshenghuo, one of the folders that
				// onCreate gives a .nomedia file.
				mDownloader.imageDownload(goodInfo.getImage_cover(),holder.iv_aa,"/meiyin/xiaoxianshenghuo",MainActivity.this, new OnImageDownload() {
					
					@Override
					public void onDownloadSucc(Bitmap bitmap, String c_url,ImageView mimageView) {
						// The bitmap is set only if some view still carries this URL as its tag,
						// so a recycled row tagged with another URL is left alone; the tag is
						// cleared once the image is set.
						ImageView imageView = (ImageView) listView.findViewWithTag(c_url);
						if (imageView != null) {
							imageView.setImageBitmap(bitmap);
							imageView.setTag("");
						}
					}
				});

				return itemView;
			}
		}
		
		/**
		 * A Wi-Fi network that is connected or connecting wins; an active mobile UMTS link that is
		 * not roaming gives 3G; any available mobile network gives 2G; every other case, including
		 * no network at all, gives 4G.
		 */
		public static String getNetworkType(Context activity) {


			ConnectivityManager mConnectivityManager;

			mConnectivityManager = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetInfo = mConnectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			TelephonyManager mTelephony = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			NetworkInfo activeNetInfo = mConnectivityManager
					.getActiveNetworkInfo();

			// With no active network both values stay 0; 0 equals TYPE_MOBILE but not
			// NETWORK_TYPE_UMTS, so the 3G test still fails.
			int netType = 0;
			int netSubtype = 0;
			if (activeNetInfo != null) {
				netType = activeNetInfo.getType();
				netSubtype = activeNetInfo.getSubtype();
			}

			if (wifiNetInfo != null && wifiNetInfo.isConnectedOrConnecting()) {
				return "WIFI"; // WIFI
			} else if (netType == ConnectivityManager.TYPE_MOBILE
					&& netSubtype == TelephonyManager.NETWORK_TYPE_UMTS
					&& mTelephony != null && !mTelephony.isNetworkRoaming()) {
				return "3G"; // 3G
			} else if (mobileNetInfo != null && mobileNetInfo.isAvailable()) {
				return "2G"; // 2G
			}
			return "4G";
		}
		
		/**
		 * Returns the installed versionName, or an empty string if it cannot be read; the version
		 * check later parses it as a number.
		 */
		public static String getAppVersionName(Context context) {
			String versionName = "";
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				versionName = packageInfo.versionName;
				if (versionName.equals("")||versionName==null){
					versionName="";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return versionName;
		}
		
		/**
		 * Joins width and height in pixels with *, e.g. "1080*1920".
		 */
		public String getFenbianlv(){
			Display mDisplay = getWindowManager().getDefaultDisplay();
			@SuppressWarnings("deprecation")
			int W = mDisplay.getWidth();
			@SuppressWarnings("deprecation")
			int H = mDisplay.getHeight();
			return W+"*"+H;
		}
		
		/**
		 * Returns the telephony device id, falling back to the Android id when that is null, empty
		 * or Unknown; any exception, such as a missing phone-state permission, gives an empty
		 * string.
		 */
		public  String getIeme() {
			String m_szAndroidID;
			String m_szLongID;
			try {
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
				m_szLongID = telephonyManager.getDeviceId();
				m_szAndroidID = Secure.getString(getContentResolver(), Secure.ANDROID_ID);
				if (m_szLongID == null || m_szLongID.equals("") || m_szLongID.equals("Unknown")) {
					m_szLongID = m_szAndroidID;
				}
			} catch (Exception e) {
				m_szLongID = "";
				e.printStackTrace();
			}
			return m_szLongID;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_search:
				Intent intent = new Intent(this, SearchActivity.class);
				startActivity(intent);
				this.overridePendingTransition(R.anim.to_right,R.anim.to_left);
				break;
			case R.id.ll_history:
				Intent intent1 = new Intent(this, HistroyActivity.class);
				startActivity(intent1);
				this.overridePendingTransition(R.anim.to_right,R.anim.to_left);
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// List positions run one ahead of goodList: position 1 opens item 0, while position 0
			// and position goodList.size()+1 are ignored.
			if(position!=goodList.size()+1){
				if (position>0) {
					Goods goodInfo = (Goods) goodList.get(position-1);
					shareinfo=goodInfo;
					Intent intent=new Intent(this, DetailsActivity.class);
					// The details screen receives the good's fields as extras under these keys.
					intent.putExtra("id", goodInfo.getId());
					intent.putExtra("type", goodInfo.getCname());
					intent.putExtra("pinming", goodInfo.getName());
					intent.putExtra("address", goodInfo.getAddress());
					intent.putExtra("kougan", goodInfo.getTaste());
					intent.putExtra("tupian", goodInfo.getImage_detail());
					startActivity(intent);
					this.overridePendingTransition(R.anim.to_right,R.anim.to_left);
				}
			}
		}
		
		/**
		 * Only the 确定 button finishes the activity; before that, if DetailsActivity's image loader
		 * is marked as in use, the mark is cleared and its memory cache is emptied.
		 */
		public void showExitDialog() {   
		      Builder builder = new Builder(this);   
		         
		      builder.setTitle("温馨提示");
			  builder.setMessage("是否退出小鲜生活客户端?");
			  builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
		                   @Override  
		               public void onClick(DialogInterface dialog, int which) {   
		                       if(getPreference("imageloder").equals("using")){
                             savePreferences("imageloder","unusing");
                             DetailsActivity.imageLoader.clearMemoryCache();
                            }
		                  	MainActivity.this.finish();   
		                 }
		              });   
		           builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {   
		              public void onClick(DialogInterface dialog, int which) {   
		                 dialog.cancel();   
		               }   
		            });    
		                           
		           builder.show();   
		        }  
		 
		 
		 @Override  
		 public boolean onKeyDown(int keyCode, KeyEvent event) {   
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            showExitDialog();
		            return true; // OK in the dialog finishes, not the key itself
		        }
		        return super.onKeyDown(keyCode, event); // 可继续返回上一级   
		     }  
		 /**
		  * Sends the tracking call through GSMonitor; the URL is requested directly on a new
		  * thread only if that call throws.
		  */
		 private void addTrack() {
				try {
					GSMonitor.adTrack(TRACK_URL_EXPORT);
				} catch (Exception e) {
					e.printStackTrace();
					// a network request may not run on the main thread
					new Thread(new Runnable() {
						@Override
						public void run() {
							addTrackException(TRACK_URL_EXPORT);
						}
					}).start();
				}
			}

			/**
			 * Makes a plain GET to the tracking URL without caching and with redirects followed;
			 * the response is never read, and errors are only logged.
			 */
			public void addTrackException(String trackUrl) {
			    HttpURLConnection connection = null;
			    try {
			        URL url = new URL(trackUrl);
			        connection = (HttpURLConnection) url.openConnection();
			        if (connection != null) {
			            connection.setUseCaches(false);
			            connection.setInstanceFollowRedirects(true);
			            connection.connect();
			        }
			    } catch (Exception e) {
			        e.printStackTrace();
			    } finally {
			        if (connection != null) {
			            connection.disconnect();
			        }
			    }
			}
}
