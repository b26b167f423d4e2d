/*
 * Stand-in for the sharing SDK, which can't be had here (a sharing and sign-in service): nothing
 * is sent anywhere. The Wechat platform's name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
