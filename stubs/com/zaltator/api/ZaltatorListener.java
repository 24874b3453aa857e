package com.zaltator.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * STAND-IN for the Zaltator SDK's listener (the SDK is a billing service not in this program):
 * what the game hears from the SDK.
 */
public abstract class ZaltatorListener {

	public enum ZaltatorExitCodes {
		START_NATIVE_STORE
	}

	public abstract void grantCredits(String requestId, String purchaseData, String signature);

	public abstract void grantSku(String requestId, String purchaseData, String signature);

	public abstract void onIncomingNotification(Bundle extras);

	public void onZaltatorClosed(Context context, ZaltatorExitCodes exitCode, String sku) {
		Log.d(ZaltatorSDK.TAG, "Zaltator closed with " + exitCode + " for " + sku);
	}
}
