package com.naver.android.appstore.iap;

/**
 * STAND-IN for a product code the Naver store does not know (the SDK is not in this program).
 */
public class InvalidProduct {

	private final String mProductCode;

	InvalidProduct(String productCode) {
		mProductCode = productCode;
	}

	public String getProductCode() {
		return mProductCode;
	}

	public int getErrorCode() {
		return NIAPHelperErrorType.PRODUCT_NOT_FOUND.getErrorCode();
	}

	public String getErrorMessage() {
		return NIAPHelperErrorType.PRODUCT_NOT_FOUND.getErrorDetails();
	}
}
