package com.google.android.gms.ads;

/**
 * STAND-IN for the ad service's listener (the ad SDK is not in this program).
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
