package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for Naver's in-app purchase SDK, a billing service not in this program. It answers
 * unpaid: a payment fails with PAYMENT_FAILED, no product is known, and only a purchase this store
 * made can be consumed. Products and a paid answer exist only as test code sets them.
 */
public class NIAPHelper {

	private static final String TAG = "NIAPHelper";

	// Set by test code only.
	public static final Map<String, Product> sProducts = new HashMap<String, Product>();
	public static boolean sPaid = false;

	private final Set<Purchase> mMadePurchases = new HashSet<Purchase>();

	public interface OnInitializeFinishedListener {
		void onSuccess();

		void onFail(NIAPHelperErrorType error);
	}

	public interface GetProductDetailsListener {
		void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts);

		void onFail(NIAPHelperErrorType error);
	}

	public interface RequestPaymentListener {
		void onSuccess(Purchase purchase);

		void onCancel();

		void onFail(NIAPHelperErrorType error);
	}

	public interface ConsumeListener {
		void onSuccess(Purchase purchase);

		void onFail(NIAPHelperErrorType error);
	}

	public NIAPHelper(Context context, String iapKey) {
		Log.i(TAG, "NIAPHelper with key " + iapKey);
	}

	public void initialize(OnInitializeFinishedListener listener) {
		listener.onSuccess();
	}

	public void updateOrInstallAppstore(Activity activity) {
		Log.i(TAG, "updateOrInstallAppstore");
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "handleActivityResult " + requestCode);
	}

	public void terminate() {
		Log.i(TAG, "terminate");
	}

	public void getProductDetailsAsync(ArrayList<String> productCodes, GetProductDetailsListener listener) {
		List<Product> products = new ArrayList<Product>();
		List<InvalidProduct> invalidProducts = new ArrayList<InvalidProduct>();
		for (String code : productCodes) {
			if (sProducts.containsKey(code)) {
				products.add(sProducts.get(code));
			} else {
				invalidProducts.add(new InvalidProduct(code));
			}
		}
		listener.onSuccess(products, invalidProducts);
	}

	public void requestPayment(Activity activity, String productCode, String developerPayload, int requestCode,
			RequestPaymentListener listener) {
		Log.i(TAG, "requestPayment " + productCode);
		// Answers at once, without opening any payment screen, whereas Naver's SDK hands the
		// payment to its store app and answers later through handleActivityResult.
		if (!sPaid) {
			listener.onFail(NIAPHelperErrorType.PAYMENT_FAILED);
			return;
		}
		Purchase purchase = new Purchase(productCode);
		mMadePurchases.add(purchase);
		listener.onSuccess(purchase);
	}

	public void consumeAsync(Purchase purchase, ConsumeListener listener) {
		if (mMadePurchases.remove(purchase)) {
			listener.onSuccess(purchase);
		} else {
			listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
		}
	}
}
