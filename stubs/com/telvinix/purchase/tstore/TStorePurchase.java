package com.telvinix.purchase.tstore;

import com.telvinix.purchase.manager.UnpaidPurchase;

/**
 * STAND-IN: the TStore store's billing SDK is not in this program; this store answers unpaid.
 */
public final class TStorePurchase extends UnpaidPurchase {

	public static final TStorePurchase instance = new TStorePurchase();

	private TStorePurchase() {
	}
}
