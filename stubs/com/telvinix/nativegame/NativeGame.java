package com.telvinix.nativegame;

import android.util.Log;

import com.telvinix.purchase.manager.AndroidPurchase;
import com.telvinix.purchase.manager.PurchaseManager;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the native game, which is not in this program. Under Robolectric these shadows take
 * the place of the game's native callbacks (robolectric.properties names them) and log each call
 * under the tag "NativeGame", so a run shows what the game got.
 */
public final class NativeGame {

	public static final String TAG = "NativeGame";

	private NativeGame() {
	}

	@Implements(PurchaseManager.class)
	public static class PurchaseManagerNatives {

		@Implementation
		protected static void OnAlreadyPurchased(String sku) {
			Log.i(TAG, "OnAlreadyPurchased " + sku);
		}

		@Implementation
		protected static void OnSuccessfull(String sku) {
			Log.i(TAG, "OnSuccessfull " + sku);
		}

		@Implementation
		protected static void OnFail(String sku, int code) {
			Log.i(TAG, "OnFail " + sku + " " + code);
		}

		@Implementation
		protected static void OnCustomBillingResponse(Map<String, String> data) {
			Log.i(TAG, "OnCustomBillingResponse " + data);
		}

		@Implementation
		protected static void ResponseProductInfo(String productId, Map<String, String> productInfo) {
			Log.i(TAG, "ResponseProductInfo " + productId + " " + productInfo);
		}
	}

	@Implements(AndroidPurchase.class)
	public static class AndroidPurchaseNatives {

		@Implementation
		protected static void nativeGoToShop() {
			Log.i(TAG, "nativeGoToShop");
		}
	}
}
