package com.telvinix.purchase.nook;

import com.telvinix.purchase.manager.UnpaidPurchase;

/**
 * STAND-IN: the Nook store's billing SDK is not in this program; this store answers unpaid.
 */
public final class NookPurchase extends UnpaidPurchase {

	public static final NookPurchase instance = new NookPurchase();

	private NookPurchase() {
	}
}
