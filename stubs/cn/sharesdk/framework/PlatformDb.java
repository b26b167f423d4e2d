/*
 * Stand-in for the sharing SDK, which can't be had here (a sharing and sign-in service): nothing
 * is sent anywhere. The account that a platform holds once signed in.
 */
package cn.sharesdk.framework;

public class PlatformDb {

	String account;

	public void removeAccount() {
		account = null;
	}
}
