package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * STAND-IN for the Chartboost SDK, an ad service not in this program: it logs what it is given. A
 * shown interstitial stays open until the back press closes it.
 */
public final class Chartboost {

	private static final String TAG = "Chartboost";

	private static boolean sInterstitialShown = false;

	private Chartboost() {
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId + " signature " + appSignature);
	}

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate");
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	/**
	 * @return true when the back press closed a shown interstitial
	 */
	public static boolean onBackPressed() {
		Log.i(TAG, "onBackPressed");
		boolean closed = sInterstitialShown;
		sInterstitialShown = false;
		return closed;
	}

	public static void showInterstitial(String location) {
		Log.i(TAG, "showInterstitial " + location);
		sInterstitialShown = true;
	}
}
