package com.naver.android.appstore.iap;

/**
 * STAND-IN for the Naver SDK's errors (the SDK is not in this program).
 */
public enum NIAPHelperErrorType {
	NEED_INSTALL_OR_UPDATE_APPSTORE(1, "The app store must be installed or updated."),
	PAYMENT_FAILED(2, "The payment was not made."),
	PRODUCT_NOT_OWNED(3, "The purchase was not made by this store."),
	PRODUCT_NOT_FOUND(4, "No such product.");

	private final int mErrorCode;
	private final String mErrorDetails;

	NIAPHelperErrorType(int errorCode, String errorDetails) {
		mErrorCode = errorCode;
		mErrorDetails = errorDetails;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorDetails() {
		return mErrorDetails;
	}
}
