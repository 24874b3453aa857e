package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for a Naver store purchase (the SDK is not in this program).
 */
public class Purchase {

	private final String mProductCode;

	Purchase(String productCode) {
		mProductCode = productCode;
	}

	public static Purchase parseFromJson(String json, String iapKey) throws NIAPHelperException {
		try {
			return new Purchase(new JSONObject(json).getString("productCode"));
		} catch (JSONException e) {
			throw new NIAPHelperException("Bad purchase JSON", e);
		}
	}

	public String getProductCode() {
		return mProductCode;
	}
}
