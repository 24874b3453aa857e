package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * STAND-IN for the ad service's loading, shared by AdView and InterstitialAd: a load completes on
 * the main thread and tells the listener.
 */
class AdLoad {

	static final String TAG = "AdService";

	String mAdUnitId = null;
	AdListener mListener = null;
	private boolean mLoading = false;
	boolean mLoaded = false;

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public boolean isLoading() {
		return mLoading;
	}

	public void loadAd(AdRequest request) {
		Log.i(TAG, "Loading " + mAdUnitId + ", test devices " + request.mTestDevices);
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
