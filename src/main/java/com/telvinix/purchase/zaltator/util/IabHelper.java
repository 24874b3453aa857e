/*
 * Runs the purchase flow and the inventory and consume calls against BillingService, one operation
 * at a time, guarded by flagStartAsync and flagEndAsync. queryInventoryAsync and consumeAsync make
 * their service calls on a new thread and post the listener call to the main looper; setup posts
 * its result there too. A purchase starts with startActivityForResult and ends when the host
 * passes the result to handleActivityResult, which matches it by request code and the stored
 * listener. Purchase data, whether listed by the service or returned by the store screen, is kept
 * only when verify accepts its signature under either configured key.
 */
package com.telvinix.purchase.zaltator.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.telvinix.diag.Log;
import com.telvinix.purchase.googlev3.Security;
import com.zaltator.api.ZaltatorSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Drives the device's billing service for the Zaltator store. Queries and consumption run off the
 * main thread and answer their listeners on it; one operation runs at a time. Purchase data counts
 * only when it verifies against the key given to the constructor or the Zaltator signature key.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;

	private static final String TAG = "TelvinixIabHelper";

	public boolean mSetupDone = false;
	/**
	 * Volatile because flagEndAsync clears it on worker threads while the main thread reads it;
	 * both flag methods are synchronized on this helper.
	 */
	public volatile boolean mAsyncInProgress = false;

	private final String mSignatureBase64;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mZaltatorSignatureBase64 = null;
	private String mAsyncOperation = "";
	private boolean mDebugLog = false;

	/**
	 * The request code and listener of the purchase in flight. The listener is cleared when
	 * handleActivityResult takes the result, so a second result with the same code is ignored.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void setZaltatorSignaturePublicKey(String base64PublicKey) {
		mZaltatorSignatureBase64 = base64PublicKey;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mSetupDone = BillingService.isBillingSupported();
		final IabResult result = mSetupDone
				? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
				: new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
		// Setup is decided synchronously, but the listener is still answered through the main
		// handler, so it runs later on the main thread and not within this call.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(true, null, listener);
	}

	/**
	 * Finds the owned purchases and, when querySkuDetails is set, the details of the owned skus and
	 * of moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Throws IllegalStateException before any thread starts when another operation is still
		// flagged; for a query, the flag is cleared only in answer.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					for (String[] owned : BillingService.getPurchases()) {
						// owned[0] is the purchase JSON and owned[1] its signature. Entries that
						// fail verification are dropped without a result code, and two purchases
						// of one sku keep only the later one.
						if (verify(owned[0], owned[1])) {
							Purchase purchase = new Purchase(owned[0]);
							inventory.mPurchaseMap.put(purchase.getSku(), purchase);
						}
					}
					if (querySkuDetails) {
						// Details are requested for the owned skus first, then for moreSkus; a sku
						// in both lists is requested twice, but the map keeps one entry.
						List<String> skus = new ArrayList<String>(inventory.mPurchaseMap.keySet());
						if (moreSkus != null) {
							skus.addAll(moreSkus);
						}
						for (String json : BillingService.getSkuDetails(skus)) {
							SkuDetails details = new SkuDetails(json);
							inventory.mSkuMap.put(details.getSku(), details);
						}
					}
				} catch (JSONException e) {
					// A JSON error in any purchase or detail ends the whole query: the listener
					// gets IABHELPER_BAD_RESPONSE and a null inventory rather than the partial
					// one.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response: " + e);
					inventory = null;
				}
				answer(listener, result, inventory);
			}
		}).start();
	}

	private void answer(final QueryInventoryFinishedListener listener, final IabResult result, final Inventory inventory) {
		// The flag is cleared on the worker thread before the post, so the listener is free to
		// start the next operation.
		flagEndAsync();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	/**
	 * Opens the Zaltator payment menu; the store flow starts when the menu closes with
	 * START_NATIVE_STORE.
	 */
	public void launchChoosePaymentMethodMenu(Activity act, String sku, boolean consumable) {
		ZaltatorSDK.showPaymentMethodMenu(act, sku, consumable);
	}

	/**
	 * Starts the store's purchase screen for result; handleActivityResult ends the flow.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Without setup, the listener is called at once on the caller's thread and no operation is
		// flagged.
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing is not set up."), null);
			return;
		}
		flagStartAsync("launchPurchaseFlow");
		logDebug("Purchase flow for " + itemType + " " + sku);
		// Saved before the screen launches so that handleActivityResult can match the result; the
		// flag stays set until that result arrives.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(BillingService.getBuyIntent(sku), requestCode);
	}

	/**
	 * @return true when the result belongs to the purchase flow and was handled
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or results that arrive when no purchase is pending, are
		// left to other handlers and do not clear the flag.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		flagEndAsync();
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		String purchaseData = data == null ? null : data.getStringExtra(BillingService.RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(BillingService.RESPONSE_INAPP_SIGNATURE);
		// Any non-OK result code or missing data counts as a cancel; for example, RESULT_CANCELED
		// yields response 1 with a null purchase.
		if (resultCode != Activity.RESULT_OK || purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
		} else if (!verify(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response = BillingService.consume(purchase.getToken());
				// The service's response code is passed through unchanged, so isSuccess holds only
				// when consume returned 0.
				final IabResult result = new IabResult(response, "Consume of " + purchase.getSku());
				flagEndAsync();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	private boolean verify(String purchaseData, String signature) {
		// Tries the constructor key first, then the second key. verifyPurchase returns false on an
		// empty key, so an unset second key only makes that check fail.
		return Security.verifyPurchase(mSignatureBase64, purchaseData, signature)
				|| Security.verifyPurchase(mZaltatorSignatureBase64, purchaseData, signature);
	}

	private synchronized void flagStartAsync(String operation) {
		// A second start while one is running throws instead of queueing; for example,
		// consumeAsync during a pending purchase flow fails with both operation names in the
		// message.
		if (mAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	private synchronized void flagEndAsync() {
		// No check is made of which operation ends; any end call frees the slot.
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncInProgress = false;
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}
}
