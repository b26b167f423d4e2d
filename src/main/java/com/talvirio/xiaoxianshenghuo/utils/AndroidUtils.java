/*
 * Static helpers that build or fire Android intents (browser, dialer, video, SMS), query the
 * PackageManager for installed apps and version data, and load Bitmaps from files, URLs or assets.
 * Methods either return a prepared Intent for the caller to start or start it themselves on the
 * given Context. getFormatImgage reads http paths through HttpConBase and can downscale by a
 * sample size computed from a bounds-only first decode. Most failures are caught and turned into
 * null, false or a default value rather than thrown.
 */
package com.talvirio.xiaoxianshenghuo.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AndroidUtils {
	// 显示网页
			public static Intent openBrowser(Context ctx, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				intent.setDataAndType(uri, "text/html");
				
				// Handlers are keyed by their position in the PackageManager result list, counting
				// up from 0.
				Map<Integer, ResolveInfo> browserMap = AndroidUtils.getCanOpenResolveMap(ctx, intent);
				// Walks from the last index down to 1 and pins the intent to the first entry it
				// reaches; index 0 is never picked, so with zero or one handler the intent stays
				// implicit and the system resolves it.
				for (int i = browserMap.size() - 1; i > 0; i--) {
					ResolveInfo info = browserMap.get(i);
					try {
						intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
						break;
					} catch (Exception ex) {
						continue;
					}
				}
				return intent;
			}
			
			// 根据优先级显示网页
			public static Intent openBrowserByUserChose(Context ctx, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				// Same implicit intent as openBrowser but with no component pinned, leaving the
				// choice to the system or the user.
				intent.setDataAndType(uri, "text/html");	
				
				return intent;
			}
			
			// 取可处理该Intent的应用列表
			public static Map<Integer, ResolveInfo> getCanOpenResolveMap(Context ctx, Intent intent) {
				Map<Integer, ResolveInfo> map = new HashMap<Integer, ResolveInfo>();
				List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(intent, 0);
				// A null list yields an empty map, so callers can iterate the result without a
				// null check.
				if (apps == null) { return map; }
				for (int i = 0; i < apps.size(); i++) {
					ResolveInfo info = apps.get(i);
					map.put(i, info);
				}
				return map;
			}
			
			/**
			 * 检查应用是否安装,如果安装则和启动应用默认的Activity.(这是该应用默认的Intent为App主界面)
			 * 
			 * @param ctx        调用处
			 * @param packageName 应用包名.
			 * @return 该应用默认的Intent(主界面),若没安装,则返回null.
			 */
			public static Intent checkApkExist(Context ctx, String packageName) {
				Intent intent = null;
				// Null, empty or all-blank names return null without querying the PackageManager.
				if (packageName == null || "".equals(packageName.trim())) {
					return intent;
				}
				try {
					PackageManager manager = ctx.getPackageManager();
					// getLaunchIntentForPackage gives null when the package is missing or has no
					// launcher activity, and callers read that as not installed.
					intent = manager.getLaunchIntentForPackage(packageName);
			       
				} catch (Exception e) {
					return intent;
				}
				return intent;
			}
			
			public static boolean checkApkIsExist(Context ctx, String packageName){
				boolean isExist = false;
				if(packageName != null && !"".equals(packageName)){
					try{
						PackageManager packageManager = ctx.getPackageManager();
						// Scans every installed application and compares package names exactly;
						// any exception leaves the result false.
						List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(0);
						for(ApplicationInfo appInfo : appInfos){
							if(appInfo.packageName.equals(packageName)){
								isExist = true;
								break;
							}
						}
					}catch(Exception exception){
						
					}
				}
				return isExist;
			}
			
			//打电话
			  public static void goPhoneDial(Context context,String phoneNum) {  
	            //用intent启动拨打电话  
	                Intent intent = new Intent();  
	                intent.setAction(Intent.ACTION_VIEW);  
	                // ACTION_VIEW on a tel: URI opens the dialer with the number filled in rather
	                // than placing the call.
	                intent.setData(Uri.parse("tel:"+phoneNum));  
	                context.startActivity(intent);  
			  }	
			  
			  // 带参数的视频跳转
				public static void turnToVideo(Context _context, String _url) {
					Intent videoInfo = new Intent(Intent.ACTION_VIEW);
					Uri videoUri = Uri.parse(_url);
					// The video/mp4 type limits the offered handlers to apps that declare they
					// play that type.
					videoInfo.setDataAndType(videoUri, "video/mp4");
					_context.startActivity(videoInfo);
				}
				
				// 外部带参数的视频跳转
				public static void turnToFlowVideo(Context _context, String _url) {
					Uri uriUrl = Uri.parse(_url);
					Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
					// NEW_TASK lets this start from a non-Activity context such as an application
					// or service context.
					launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					_context.startActivity(launchBrowser);
				}
				
				// 获取应用版本号
				public static String getAppVersion(Context context){
				    // Returned only when the app's own package info cannot be found;
				    // getAppVersionCode falls back to 1 the same way.
				    String version = "2.0";
				    PackageManager manager  = context.getPackageManager();
				      try {
				           PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				           version = info.versionName;
				     } catch (PackageManager.NameNotFoundException e) {
				     }
				        return version;
				}
				
				public static int getAppVersionCode(Context context){
				    int version = 1;
				    PackageManager manager  = context.getPackageManager();
				      try {
				           PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
				           version = info.versionCode;
				     } catch (PackageManager.NameNotFoundException e) {
				     }
				        return version;
				}
				
				// 发送信息
				public static void sendMsm(Context _context, String _number, String _content) {
					try {
						SmsManager sms = SmsManager.getDefault();
						// The PendingIntent wraps an empty Intent and is passed as the sent
						// callback; no delivery callback is given.
						PendingIntent mPI = PendingIntent.getBroadcast(
								_context, 0, new Intent(), 0);
						sms.sendTextMessage(_number, null, _content, mPI, null);
					} catch (Exception ex) {
						// Any failure, including a missing SMS permission, shows a short toast
						// instead of propagating.
						Toast.makeText(_context, "操作错误,请重试.", Toast.LENGTH_SHORT)
								.show();
						ex.printStackTrace();
					}
				}
				
				/*
				 * 带参数进入系统发送信息
				 */
				public static void  goSmsSystem(Context context,String phone,String content){
			        // smsto: with the sms_body extra opens a messaging app prefilled; the user
			        // still has to send it.
			        Uri uri = Uri.parse("smsto:"+phone);     
			        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);     
			        intent.putExtra("sms_body", content);  
			        context.startActivity(intent);
				 }
				
				/**
				 * 从指定图片地址加载Bitmap在内存中的大小，然后进行压缩.
				 * @param imgPath  图片路径.可以是在文件目录下,也可以是URL地址.
				 * @param _isFull  表示是否进行压缩
				 * @param _width   压缩宽度
				 * @param _height  压缩高度
				 * @return
				 */
				public static Bitmap getFormatImgage(String imgPath, boolean _isFull,int _width,int _height) {
					Bitmap bitmap = null;
					//默认宽度和高度,在AsyncDownImage.java 类中设置.
					if (!_isFull) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first pass decodes only the bounds into outWidth and outHeight,
						// without allocating pixels.
						options.inJustDecodeBounds = true;
						options.inSampleSize = 1;
						try {
							if(imgPath.toLowerCase().startsWith("http")){
								BitmapFactory.decodeStream(HttpConBase.getInputStreamFromUrl(imgPath), null, options);
							}
							else{
								BitmapFactory.decodeFile(imgPath, options);
							}
							// Each source side is divided by its target and rounded up; e.g. a
							// 1000x600 source at the default 120x90 gives ceil(8.33)=9 and
							// ceil(6.67)=7.
							int widthRadio = (int) Math.ceil(((double) options.outWidth / _width));
							int heightRadio = (int) Math.ceil(((double) options.outHeight / _height));
			                //系统会根据inSampleSize的值来对图像的高/宽去除以该值,例如: options.inSampleSize =2,则加载图像宽为原图的1/2,高为原图的1/2.

							if ((widthRadio > 1) || ((heightRadio > 1))) {
			                   
								// Shrinks only when a side exceeds its target; the larger ratio
								// wins, so in the 9 versus 7 example inSampleSize becomes 9.
								if (widthRadio > heightRadio) {
									options.inSampleSize = widthRadio;
								} else {
									options.inSampleSize = heightRadio;
								}
							}
							
							options.inJustDecodeBounds = false;
							// For http paths the image is fetched a second time, because the
							// bounds pass consumed the first stream.
							if(imgPath.toLowerCase().startsWith("http")){
								bitmap = BitmapFactory.decodeStream(HttpConBase.getInputStreamFromUrl(imgPath), null, options);
							}
							else{
								bitmap = BitmapFactory.decodeFile(imgPath, options);
							}
				           
						} catch (Exception e) {
							// Any error here leaves bitmap null for the caller.
							e.printStackTrace();
						}
					} else {
						// With isFull true, sizing is skipped and the image is decoded at full
						// resolution; exceptions in this branch are not caught.
						if(imgPath.toLowerCase().startsWith("http")){
							bitmap = BitmapFactory.decodeStream(HttpConBase.getInputStreamFromUrl(imgPath));
						}
						else{
							bitmap = BitmapFactory.decodeFile(imgPath);
						}
					}
					return bitmap;
				}
				
				/*
				 * 从asset加载Icon
				 */
				public static Bitmap getAppIconFromAssets(Context _context, String _icon) {
					Bitmap bitmap = null;
					try {
						// Null or blank names load the bundled default icon from assets/appicon;
						// other names open appicon/ plus the name, and a missing asset yields
						// null.
						if(_icon== null || _icon.trim().equals("")){
							InputStream is = _context.getResources().getAssets()
									.open("appicon/default_icon.png");
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
						}else{
							InputStream is = _context.getResources().getAssets()
									.open("appicon/" + _icon);
							bitmap = BitmapFactory.decodeStream(is);
							is.close();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return bitmap;
				}
}
