/*
 * Stand-in for the sharing SDK, which can't be had here (a sharing and sign-in service): nothing
 * is sent anywhere. The QQ platform's name.
 */
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
