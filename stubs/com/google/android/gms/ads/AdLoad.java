package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * STAND-IN for the ad service's loading: a load completes on the main thread and tells the
 * listener. Shared by AdView and InterstitialAd.
 */
final class AdLoad {

	static final String TAG = "AdService";

	boolean mLoading = false;
	boolean mLoaded = false;
	AdListener mListener = null;

	void load(String adUnitId, AdRequest request) {
		Log.i(TAG, "Loading " + adUnitId + ", test devices " + request.mTestDevices);
		mLoading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mLoading = false;
				mLoaded = true;
				if (mListener != null) {
					mListener.onAdLoaded();
				}
			}
		});
	}
}
