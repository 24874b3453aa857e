package com.telvinix.purchase.wizq;

import com.telvinix.purchase.manager.UnpaidPurchase;

/**
 * STAND-IN: the WizQ store's billing SDK is not in this program; this store answers unpaid.
 */
public final class WizQPurchase extends UnpaidPurchase {

	public static final WizQPurchase instance = new WizQPurchase();

	private WizQPurchase() {
	}
}
