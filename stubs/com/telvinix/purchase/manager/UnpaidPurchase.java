package com.telvinix.purchase.manager;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.diag.Log;

import java.util.Map;

/**
 * STAND-IN body of the stores whose billing SDKs are not in this program (Amazon, GooglePlay,
 * Playphone, WizQ, Samsung, Nook, Nokia, TStore). It answers unpaid: every purchase ends in onFail
 * with DEFAULT_ERROR_CODE and nothing is purchased.
 */
public abstract class UnpaidPurchase extends AndroidPurchase {

	private static final String TAG = "TelvinixUnpaidPurchase";

	@Override
	protected void init(Map<String, String> parameters) {
		Log.i(TAG, getClass().getSimpleName() + " has no billing SDK here; purchases answer unpaid");
	}

	@Override
	public void unlock(Map<String, String> data) {
		onFail(data.get("purchaseId"), DEFAULT_ERROR_CODE);
	}

	@Override
	public void purchaseCurrency(Map<String, String> data) {
		unlock(data);
	}

	@Override
	public boolean isPurchased(String sku) {
		return false;
	}

	@Override
	public void consume(String sku) {
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
}
