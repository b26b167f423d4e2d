/*
 * Stand-in for the sharing SDK, which can't be had here (a sharing and sign-in service): nothing
 * is sent anywhere. The QZone platform's name.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
