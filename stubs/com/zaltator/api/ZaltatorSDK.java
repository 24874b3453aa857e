package com.zaltator.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

/**
 * STAND-IN for the Zaltator SDK, a billing and analytics service that is not in this program. It
 * logs what it is given and sells nothing itself: its payment menu closes at once with
 * START_NATIVE_STORE for the sku. Grants and notifications reach the game as the extras of an
 * intent that the activity gets in onNewIntent: a grant carries EXTRA_REQUEST_ID.
 */
public final class ZaltatorSDK {

	static final String TAG = "ZaltatorSDK";
	public static final String EXTRA_REQUEST_ID = "zaltator_request_id";
	public static final String EXTRA_PURCHASE_DATA = "zaltator_purchase_data";
	public static final String EXTRA_SIGNATURE = "zaltator_signature";
	public static final String EXTRA_CREDITS = "zaltator_credits";

	private static ZaltatorListener sListener = null;

	private ZaltatorSDK() {
	}

	public static void onCreate(Activity activity, ZaltatorListener listener) {
		Log.i(TAG, "onCreate");
		sListener = listener;
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		String requestId = extras.getString(EXTRA_REQUEST_ID);
		String data = extras.getString(EXTRA_PURCHASE_DATA);
		String signature = extras.getString(EXTRA_SIGNATURE);
		if (requestId == null) {
			sListener.onIncomingNotification(extras);
		} else if (extras.getBoolean(EXTRA_CREDITS)) {
			sListener.grantCredits(requestId, data, signature);
		} else {
			sListener.grantSku(requestId, data, signature);
		}
	}

	/**
	 * @return false: no activity of the SDK's own runs here
	 */
	public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static void grantResult(String requestId, boolean granted) {
		Log.i(TAG, "grantResult " + requestId + " " + granted);
	}

	public static void showNotification(Context context, Bundle extras) {
		Log.i(TAG, "showNotification " + extras);
	}

	public static void track(Context context, String eventId) {
		Log.i(TAG, "track " + eventId);
	}

	public static void track(Context context, String eventId, JSONObject params) {
		Log.i(TAG, "track " + eventId + " " + params);
	}

	public static void startZaltatorCenter(Activity activity) {
		Log.i(TAG, "startZaltatorCenter");
	}

	public static void showPaymentMethodMenu(Activity activity, String sku, boolean consumable) {
		Log.i(TAG, "payment menu for " + sku + (consumable ? " (consumable)" : ""));
		sListener.onZaltatorClosed(activity, ZaltatorListener.ZaltatorExitCodes.START_NATIVE_STORE, sku);
	}
}
