package com.naver.android.appstore.iap;

/**
 * STAND-IN for the Naver SDK's exception (the SDK is not in this program).
 */
public class NIAPHelperException extends Exception {
	private static final long serialVersionUID = 1L;

	public NIAPHelperException(String message, Throwable cause) {
		super(message, cause);
	}
}
