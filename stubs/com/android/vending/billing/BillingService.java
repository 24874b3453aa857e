package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the device's billing service behind IabHelper; the real service is not in this
 * program. It answers unpaid: nothing is owned, no product is known, and the purchase screen comes
 * back canceled. Products, a paid signed answer and an unsupported device exist only as test code
 * sets them.
 */
public final class BillingService {

	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final int RESULT_OK = 0;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	// Set by test code only.
	public static boolean sBillingSupported = true;
	public static final Map<String, String> sPrices = new HashMap<String, String>();
	public static String sPaidData = null;
	public static String sPaidSignature = null;

	private static final List<String[]> sOwned = new ArrayList<String[]>();

	private BillingService() {
	}

	public static synchronized void reset() {
		sBillingSupported = true;
		sPrices.clear();
		sPaidData = null;
		sPaidSignature = null;
		sOwned.clear();
	}

	public static synchronized boolean isBillingSupported() {
		return sBillingSupported;
	}

	/**
	 * @return the owned purchases, each {purchase data, signature}
	 */
	public static synchronized List<String[]> getPurchases() {
		return new ArrayList<String[]>(sOwned);
	}

	/**
	 * @return the details, as JSON, of those skus that are known products
	 */
	public static synchronized List<String> getSkuDetails(List<String> skus) throws JSONException {
		List<String> details = new ArrayList<String>();
		for (String sku : skus) {
			if (sPrices.containsKey(sku)) {
				details.add(new JSONObject().put("productId", sku).put("price", sPrices.get(sku)).toString());
			}
		}
		return details;
	}

	public static Intent getBuyIntent(String sku) {
		return new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
	}

	/**
	 * What the store's purchase screen returns for a buy intent; a paid answer becomes owned.
	 */
	public static synchronized ActivityResult answer(Intent buyIntent) {
		if (sPaidData == null) {
			return new ActivityResult(Activity.RESULT_CANCELED, null);
		}
		sOwned.add(new String[] { sPaidData, sPaidSignature });
		return new ActivityResult(Activity.RESULT_OK, new Intent()
				.putExtra(RESPONSE_INAPP_PURCHASE_DATA, sPaidData)
				.putExtra(RESPONSE_INAPP_SIGNATURE, sPaidSignature));
	}

	public static synchronized int consume(String token) {
		for (Iterator<String[]> owned = sOwned.iterator(); owned.hasNext();) {
			try {
				if (new JSONObject(owned.next()[0]).optString("purchaseToken").equals(token)) {
					owned.remove();
					return RESULT_OK;
				}
			} catch (JSONException e) {
				// not a purchase this token can name
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}
}
