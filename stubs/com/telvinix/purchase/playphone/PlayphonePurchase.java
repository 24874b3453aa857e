package com.telvinix.purchase.playphone;

import com.telvinix.purchase.manager.UnpaidPurchase;

/**
 * STAND-IN: the Playphone store's billing SDK is not in this program; this store answers unpaid.
 */
public final class PlayphonePurchase extends UnpaidPurchase {

	public static final PlayphonePurchase instance = new PlayphonePurchase();

	private PlayphonePurchase() {
	}
}
