package com.naver.android.appstore.iap;

/**
 * STAND-IN for a Naver store product (the SDK is not in this program).
 */
public class Product {

	private final String mProductCode;
	private final String mProductName;
	private final String mProductType;
	private final int mProductPrice;
	private final String mProductStatus;

	public Product(String productCode, String productName, String productType, int productPrice, String productStatus) {
		mProductCode = productCode;
		mProductName = productName;
		mProductType = productType;
		mProductPrice = productPrice;
		mProductStatus = productStatus;
	}

	public String getProductCode() {
		return mProductCode;
	}

	public String getProductName() {
		return mProductName;
	}

	public String getProductType() {
		return mProductType;
	}

	public int getProductPrice() {
		return mProductPrice;
	}

	public String getProductStatus() {
		return mProductStatus;
	}
}
