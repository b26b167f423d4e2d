package com.getui.geshusdk;

import android.util.Log;

import com.getui.geshusdk.db.DBAccessor;
import com.getui.geshusdk.net.SendCallback;
import com.getui.geshusdk.utils.LogUtil;

/**
 * Deletes a stored url only on success, so failed sends stay in the table for the resend in init.
 */
final class TrackCallback implements SendCallback {

	@Override
	public void onSendFailed(int statusCode, String errorMsg, String url) {
		LogUtil.log("GSMonitor", "send " + url + " failed, msg = " + errorMsg);
	}

	@Override
	public void onSendSuccess(String url) {
		LogUtil.log("GSMonitor", "send " + url + " success #######");
		if (SdkConfig.debug) {
			Log.d("GSMonitor", "adTrack " + TrackState.trackUrl + " success");
		}
		DBAccessor.getInstance().removeTrackUrl2(url);
	}

}
