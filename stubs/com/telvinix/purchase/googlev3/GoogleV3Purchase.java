package com.telvinix.purchase.googlev3;

import com.telvinix.purchase.manager.UnpaidPurchase;

/**
 * STAND-IN: the GoogleV3 store's billing SDK is not in this program; this store answers unpaid.
 */
public final class GoogleV3Purchase extends UnpaidPurchase {

	public static final GoogleV3Purchase instance = new GoogleV3Purchase();

	private GoogleV3Purchase() {
	}
}
