/*
 * Implements a billing back end on top of NIAPHelper. init reads the key from a string resource,
 * creates the helper and starts its asynchronous initialization, offering to install or update the
 * store app when that is the reported error. unlock and purchaseCurrency both start a payment for
 * the "purchaseId" entry. A successful payment is stored in purchasedProducts and consumed right
 * away, and the consume result reports success to the manager. Product queries send each valid
 * product's price back. With debug on, a failed payment is replaced by a fixed test purchase so
 * the success path still runs.
 */
package com.telvinix.purchase.naver;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.naver.android.appstore.iap.InvalidProduct;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.NIAPHelperException;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Purchase;
import com.telvinix.Utils;
import com.telvinix.purchase.manager.AndroidPurchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NaverPurchase extends AndroidPurchase {
	/**
	 * Name of the string resource holding the key passed to NIAPHelper and to
	 * Purchase.parseFromJson.
	 */
	private static final String IAP_KEY = "naver_iap_key";
	private static final String APP_CODE = "naver_app_code";
	/**
	 * Request code passed to requestPayment; the resulting activity result reaches the helper
	 * through handleActivityResult.
	 */
	private static final int REQUEST_CODE = 100;

	private static final String TAG = "TelvinixNaverPurchase";

	private String mIapKey;
	private String mAppCode;

	private NIAPHelper purchaseHelper = null;

	/**
	 * Created when the class loads; PurchaseManager's static initializer registers it under the
	 * name it passes.
	 */
	public static final NaverPurchase instance = new NaverPurchase();

	// ////////////////////////////
	// Implementation //
	// ////////////////////////////
	@Override
	public void consume(String sku) {
		Log.i(TAG, "consume item with sku = " + sku);
		// Only drops the local record, since the store-side consume already ran right after
		// payment in requestPaymentListener.
		purchasedProducts.remove(sku);
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.i(TAG, "handleActivityResult");
		// Skipped before init has run and after onDestroy has released the helper.
		if (purchaseHelper != null) {
			purchaseHelper.handleActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void init(Map<String, String> parameters) {
		Log.i(TAG, "init");
		// The parameters map is not read; the key comes only from the application's string
		// resources.
		mIapKey = Utils.getStringResource(sActivity.getApplicationContext(), IAP_KEY);
		purchaseHelper = new NIAPHelper(sActivity, mIapKey);
		purchaseHelper.initialize(new NIAPHelper.OnInitializeFinishedListener() {

			@Override
			public void onFail(NIAPHelperErrorType error) {
				// On this error the helper is asked to install or update the store app; the
				// failure is logged in every case.
				if (error == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
					purchaseHelper.updateOrInstallAppstore(sActivity);
				}
				Log.i(TAG, "initialization failed with error: " + error.name());
			}

			@Override
			public void onSuccess() {
			}
		});
	}

	@Override
	public boolean isPurchased(String sku) {
		Log.i(TAG, "isPurcahsed");
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "dispose");
		releaseHelper();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "pause");
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
		Log.i(TAG, "resume");
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void purchaseCurrency(Map<String, String> data) {
		Log.i(TAG, "purcahseCurrency");
		// Both purchase kinds go through the same payment flow.
		unlock(data);
	}

	@Override
	public void unlock(Map<String, String> data) {
		Log.i(TAG, "unlock");
		// Null data is ignored; a missing "purchaseId" key passes null as the sku to
		// startPurchase.
		if (null != data) {
			startPurchase(data.get("purchaseId"));
		}
	}

	@Override
	public void queryPurchaseInfo(String productId) {
		Log.i(TAG, "queryPurchaseInfo for sku: " + productId);
		// Requests details for exactly one product code; the answer arrives in
		// getProductDetailsListener.
		purchaseHelper.getProductDetailsAsync(new ArrayList<String>(Arrays.asList(productId)), getProductDetailsListener);
	}

	// ////////////////////////////
	// Private methods //
	// ////////////////////////////

	private void releaseHelper() {
		Log.i(TAG, "releaseHelper");
		if (purchaseHelper != null) {
			purchaseHelper.terminate();
			// Cleared so handleActivityResult stops forwarding after termination.
			purchaseHelper = null;
		}
	}

	private String getDeveloperPayload() {
		return "developer payload";
	}

	private void startPurchase(String sku) {
		Log.i(TAG, "startPurchase for sku = " + sku);
		// The payload is a fixed string, the same text used in TEST_PURCHASE_JSON; the outcome
		// arrives in requestPaymentListener.
		purchaseHelper.requestPayment(sActivity, sku, getDeveloperPayload(), REQUEST_CODE, requestPaymentListener);
	}

	/**
	 * Maps product code to the last Purchase received for it. It is filled on payment success or
	 * by the debug test purchase, and cleared per sku by consume.
	 */
	private HashMap<String, Purchase> purchasedProducts = new HashMap<String, Purchase>();
	private static final String TEST_SKU = "1000014476";

	/**
	 * JSON for a fabricated purchase of TEST_SKU, parsed only in debug mode after a payment
	 * failure.
	 */
	private static final String TEST_PURCHASE_JSON = "{"
		+ "\"paymentSeq\": \"abc\","
		+ "\"purchaseToken\": \"abc\","
		+ "\"purchaseType\": \"APPROVED\","
		+ "\"environment\": \"REAL\","
		+ "\"packageName\": \"com.example.farmfrenzy3.icedomain.naver\","
		+ "\"appName\": \"Farm Frenzy 3. American Pie\","
		+ "\"productCode\": \"" + TEST_SKU + "\","
		+ "\"paymentTime\": \"0\","
		+ "\"nonce\": \"0\","
		+ "\"developerPayload\": \"developer payload\""
		+ "}";

	private NIAPHelper.GetProductDetailsListener getProductDetailsListener = new NIAPHelper.GetProductDetailsListener() {

		@Override
		public void onFail(NIAPHelperErrorType error) {
			Log.i(TAG, "queryPurchaseInfo failed with error = " + error.name());
		}

		@Override
		public void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts) {
			for (Product product : products) {
				Log.i(TAG, "--------------------------------------------");
				Log.i(TAG, "Received product info. Name = " + product.getProductName());
				Log.i(TAG, "Received product info. Type = " + product.getProductType());
				Log.i(TAG, "Received product info. Code = " + product.getProductCode());
				Log.i(TAG, "Received product info. Price = " + product.getProductPrice());
				Log.i(TAG, "Received product info. Status = " + product.getProductStatus());
				Log.i(TAG, "--------------------------------------------");
				Map<String, String> info = new HashMap<String, String>();
				// Example: a price of 1000 is reported as "KRW1000", with no separator.
				info.put("price", "KRW" + Integer.toString(product.getProductPrice()));
				responseProductInfo(product.getProductCode(), info);
			}
			// Invalid products are only logged; nothing is reported back for them.
			for (InvalidProduct product : invalidProducts) {
				Log.i(TAG, "--------------------------------------------");
				Log.i(TAG, "Received invalid product info. Code = " + product.getProductCode());
				Log.i(TAG, "Received invalid product info. Error Code = " + product.getErrorCode());
				Log.i(TAG, "Received invalid product info. Error Message = " + product.getErrorMessage());
				Log.i(TAG, "--------------------------------------------");
			}
		}
	};

	private NIAPHelper.ConsumeListener consumeListener = new NIAPHelper.ConsumeListener() {

		@Override
		public void onFail(NIAPHelperErrorType error) {
			Log.i(TAG, "consumeRequest failed with error = " + error.name() + ", but call onSuccesfull for test");
			// In debug mode a failed consume still reports success, always for TEST_SKU rather
			// than the requested product.
			if (sIsDebug) {
				onSuccessfull(TEST_SKU);
			}
		}

		@Override
		public void onSuccess(Purchase purchase) {
			// Success is reported only after the store confirms the consume, not when the payment
			// finishes.
			onSuccessfull(purchase.getProductCode());
		}
	};

	private NIAPHelper.RequestPaymentListener requestPaymentListener = new NIAPHelper.RequestPaymentListener() {

		// A cancelled payment sends nothing to the manager.
		@Override
		public void onCancel() {
		}

		@Override
		public void onFail(NIAPHelperErrorType error) {
			Log.i(TAG, "requestPayment failed with error. Name = " + error.name());
			Log.i(TAG, "requestPayment failed with error. Error details = " + error.getErrorDetails());
			Log.i(TAG, "requestPayment failed with error. Error code = " + error.getErrorCode());
			// In debug mode the failure is replaced by parsing the test purchase with mIapKey and
			// consuming it, so consumeListener drives the success callback. If parsing throws and
			// no earlier test purchase is stored, nothing is consumed.
			if (sIsDebug) {
				try {
					Purchase purchase = Purchase.parseFromJson(TEST_PURCHASE_JSON, mIapKey);
					purchasedProducts.put(TEST_SKU, purchase);
				} catch (NIAPHelperException e) {
					e.printStackTrace();
				}

				if (purchasedProducts.containsKey(TEST_SKU)) {
					purchaseHelper.consumeAsync(purchasedProducts.get(TEST_SKU), consumeListener);
				}
			}
		}

		@Override
		public void onSuccess(Purchase purchase) {
			// Stored before consuming so that a later consume(sku) call can drop it.
			purchasedProducts.put(purchase.getProductCode(), purchase);
			if (purchasedProducts.containsKey(purchase.getProductCode())) {
				purchaseHelper.consumeAsync(purchasedProducts.get(purchase.getProductCode()), consumeListener);
			}
		}
	};

}
