/*
 * Stand-in for the sharing SDK, which can't be had here (a sharing and sign-in service): nothing
 * is sent anywhere. Told how a platform's sign-in or share ended.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
