package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * STAND-IN for the ad service's banner view: a plain view that loads as AdLoad does.
 */
public class AdView extends View {

	private final AdLoad mLoad = new AdLoad();

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
		mLoad.setAdUnitId(adUnitId);
	}

	public void setAdListener(AdListener listener) {
		mLoad.setAdListener(listener);
	}

	public boolean isLoading() {
		return mLoad.isLoading();
	}

	public void loadAd(AdRequest request) {
		mLoad.loadAd(request);
	}
}
