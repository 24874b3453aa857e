package com.appsflyer;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the AppsFlyer SDK, an ad-tracking service not in this program: it logs what it is
 * given.
 */
public final class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";

	private static String sDevKey = null;

	private AppsFlyerLib() {
	}

	public static void setAppsFlyerKey(String devKey) {
		sDevKey = devKey;
	}

	public static void sendTracking(Context context, String appKey) {
		Log.i(TAG, "sendTracking app " + appKey + " dev key " + sDevKey);
	}

	public static void sendTrackingWithEvent(Context context, String appKey, String eventName, String eventValue) {
		Log.i(TAG, "sendTrackingWithEvent app " + appKey + " event " + eventName + " value " + eventValue);
	}
}
