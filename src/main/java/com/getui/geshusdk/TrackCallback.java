/*
 * Handles send results. On success it deletes the queued row matching the reported url, so init
 * won't resend it. On error it only logs, so the row stays queued for a retry.
 */
package com.getui.geshusdk;

import android.util.Log;

import com.getui.geshusdk.db.DBAccessor;
import com.getui.geshusdk.net.ResponseCallback;
import com.getui.geshusdk.utils.LogUtils;

final class TrackCallback implements ResponseCallback {

	@Override
	public void onError(int statusCode, String errorMsg, String url) {
		LogUtils.logDebug("GSMonitor", "send " + url + " failed, msg = " + errorMsg);
	}

	@Override
	public void onSuccess(String url) {
		LogUtils.logDebug("GSMonitor", "send " + url + " success #######");
		if (SdkConfig.debug) {
			Log.d("GSMonitor", "adTrack " + TrackState.trackUrl + " success");
		}
		DBAccessor.getInstance().removeTrackUrl(url);
	}

}
