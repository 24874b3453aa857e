package com.telvinix.purchase.nokia;

import com.telvinix.purchase.manager.UnpaidPurchase;

/**
 * STAND-IN: the Nokia store's billing SDK is not in this program; this store answers unpaid.
 */
public final class NokiaPurchase extends UnpaidPurchase {

	public static final NokiaPurchase instance = new NokiaPurchase();

	private NokiaPurchase() {
	}
}
