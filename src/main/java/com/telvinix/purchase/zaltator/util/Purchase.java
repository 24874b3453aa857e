/*
 * Parses one purchase JSON string, keeping the raw text for toString and reading productId and
 * purchaseToken. optString makes a missing field an empty string; text that is not a JSON object
 * throws JSONException.
 */
package com.telvinix.purchase.zaltator.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it, its data already verified.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSku;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSku = json.optString("productId");
		mToken = json.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo: " + mOriginalJson;
	}
}
