package com.telvinix.purchase.zaltator.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details from the billing service: its sku and formatted price.
 */
public class SkuDetails {

	private final String mSku;
	private final String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		mSku = details.optString("productId");
		mPrice = details.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
