package com.telvinix.purchase.amazon;

import com.telvinix.purchase.manager.UnpaidPurchase;

/**
 * STAND-IN: the Amazon store's billing SDK is not in this program; this store answers unpaid.
 */
public final class AmazonPurchase extends UnpaidPurchase {

	public static final AmazonPurchase instance = new AmazonPurchase();

	private AmazonPurchase() {
	}
}
