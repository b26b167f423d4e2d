/*
 * Process-wide state, loaded from trackinfo at init and updated by adTrack.
 */
package com.getui.geshusdk;

public class TrackState {
	
	public static String mac;
	public static String trackUrl;

}
