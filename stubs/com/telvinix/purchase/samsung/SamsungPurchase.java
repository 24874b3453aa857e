package com.telvinix.purchase.samsung;

import com.telvinix.purchase.manager.UnpaidPurchase;

/**
 * STAND-IN: the Samsung store's billing SDK is not in this program; this store answers unpaid.
 */
public final class SamsungPurchase extends UnpaidPurchase {

	public static final SamsungPurchase instance = new SamsungPurchase();

	private SamsungPurchase() {
	}
}
