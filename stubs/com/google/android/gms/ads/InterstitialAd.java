package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the ad service's interstitial: loads as AdLoad does; show() tells the listener it
 * opened.
 */
public class InterstitialAd {

	private final AdLoad mLoad = new AdLoad();
	private String mAdUnitId = null;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mLoad.mListener = listener;
	}

	public boolean isLoading() {
		return mLoad.mLoading;
	}

	public boolean isLoaded() {
		return mLoad.mLoaded;
	}

	public void loadAd(AdRequest request) {
		mLoad.load(mAdUnitId, request);
	}

	public void show() {
		Log.i(AdLoad.TAG, "Showing interstitial " + mAdUnitId);
		if (mLoad.mListener != null) {
			mLoad.mListener.onAdOpened();
		}
	}
}
