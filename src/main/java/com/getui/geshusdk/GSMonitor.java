/*
 * Public entry point for ad tracking. init prepares the context, database and stored state, then
 * resends queued URLs. adTrack signs each tracking URL and queues it in the database before
 * sending, so unsent URLs survive restarts. The defaultInited flag gates adTrack, so init must
 * succeed first. TrackCallback removes a queued URL once its send succeeds.
 */
package com.getui.geshusdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.getui.geshusdk.db.DBAccessor;
import com.getui.geshusdk.net.RequestExecutor;
import com.getui.geshusdk.utils.NetworkUtils;
import com.getui.geshusdk.utils.LogUtils;
import com.getui.geshusdk.utils.SignUtils;

import java.util.List;

/**
 * 对外统一接口
 *
 */
public class GSMonitor {

	/**
	 * Set only after the context, permission check and stored state are ready; adTrack throws
	 * while it is false.
	 */
	private static boolean defaultInited = false;// true：已经初始化

	/**
	 * 获取监测SDK版本号
	 */
	public static String version() {
		return "1.0.0";
	}

	
	/**
	 * 发送监测
	 * 
	 * 未初始化或trackUrl无效时抛出异常
	 */
	public static void adTrack(String trackUrl) throws Exception {
		if (defaultInited) {
			// 参数校验
			if (TextUtils.isEmpty(trackUrl)) {
				if (SdkConfig.debug) {
					Log.e("GSMonitor", "adTrack() failed, trackUrl is invalid.");
				}
				throw new IllegalArgumentException("trackUrl is invalid.");
			}
			
			// Persists the raw URL only when it differs from the last one, so repeated calls with
			// the same URL skip the write.
			if (TrackState.trackUrl == null ||
					(TrackState.trackUrl != null &&
					!TrackState.trackUrl.equals(trackUrl))) {
				TrackState.trackUrl = trackUrl;
				DBAccessor.getInstance().saveTrackUrl(trackUrl);
			}
			
			//记录到数据库
			String signedUrl = SignUtils.buildSignedUrl(trackUrl);
			try {
				// Queued before sending, so a send that fails or never starts is retried by the
				// next init.
				DBAccessor.getInstance().addTrackUrl(signedUrl);
			} catch (Exception e) {
				LogUtils.logException(e);
				throw new Exception("call " + trackUrl + " exception, you should call this in your code, " +
						"for more information, please refer to the documentation.");
			}
			if (NetworkUtils.isNetworkAvailable()) {// 当前有网络
				sendTrack(signedUrl);
			}
		} else {
			if (SdkConfig.debug) {
				Log.e("GSMonitor", "init failed, please check the trackUrl or permission.");
			}
			throw new Exception("init failed, please check trackUrl or permission.");
		}
	}
	
	
	/**
	 * 初始化
	 */
	public static int init(Context context, boolean debug) {
		SdkConfig.debug = debug;
		if (null == context) {
			if (SdkConfig.debug) {
				Log.e("GSMonitor", "context is null");
			}
			// Result codes: 10000 for a null context, 10001 when permissions are missing, 0 on
			// success.
			return 10000;
		}
		// Must run before the first DBAccessor.getInstance, whose constructor builds its DBHelper
		// from this context.
		SdkConfig.context = context.getApplicationContext();

		// 判断平台是否可用
		if (!NetworkUtils.checkRequiredPermissions()) {
			return 10001;
		}

		// 从本地db里面加载值
		DBAccessor.getInstance().loadTrackInfo();

		// 获取设备标识
		NetworkUtils.registerWifiReceiver();

		defaultInited = true;

		// 再次检查所有未发送成功的url
		List<String> signedUrls = DBAccessor.getInstance().getTrackUrls();
		// getTrackUrls has already dropped queued URLs older than a week, so only recent ones are
		// resent here.
		if (NetworkUtils.isNetworkAvailable()) {// 有网络可用
			for (String signedUrl : signedUrls) {
				sendTrack(signedUrl);
			}
		}

		return 0;
	}
	
	
	/**
	 * 向后台上传监测信息
	 * @param signedUrl 上传的字段
	 */
	private static void sendTrack(final String signedUrl) {
		RequestExecutor.execute(signedUrl, new TrackCallback());	
	}
	
}
