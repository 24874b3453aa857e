package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the ad service's interstitial: loads as AdLoad does; show() tells the listener it
 * opened.
 */
public class InterstitialAd extends AdLoad {

	public InterstitialAd(Context context) {
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		Log.i(TAG, "Showing interstitial " + mAdUnitId);
		if (mListener != null) {
			mListener.onAdOpened();
		}
	}
}
