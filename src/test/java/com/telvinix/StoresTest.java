/*
 * Switches the running game to each non-Zaltator store with a purchase XML element and checks what
 * the native game gets. NIAPHelper's product table and paid flag are static, so they are reset
 * before each test to keep one test's settings out of the next.
 */
package com.telvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.Product;
import com.telvinix.purchase.manager.PurchaseManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	@Before
	public void unpaidNaverStore() {
		NIAPHelper.sPaid = false;
		NIAPHelper.sProducts.clear();
	}

	@Test
	public void naverPurchaseSucceedsOnlyWhenPaid() throws Exception {
		GameActivity game = Game.start();
		Game.useStore(game, "<purchase name='Naver'/>");
		PurchaseManager.unlock(Game.purchaseId("gold"));
		// An unpaid Naver payment fails inside the store and reaches the game as no native call at
		// all.
		assertEquals(0, Game.calls(game).size());

		NIAPHelper.sPaid = true;
		PurchaseManager.unlock(Game.purchaseId("gold"));
		// Once the flag is set, the same unlock succeeds and reports the requested sku.
		assertEquals(Arrays.asList("OnSuccessfull gold"), Game.calls(game));
	}

	@Test
	public void naverDebugFallsBackToTheTestProduct() throws Exception {
		GameActivity game = Game.start();
		Game.useStore(game, "<purchase name='Naver' debug='true'/>");
		PurchaseManager.unlock(Game.purchaseId("gold"));
		// With debug='true' the store buys the fixed test product and reports its code,
		// 1000014476, not gold.
		assertEquals(Arrays.asList("OnSuccessfull 1000014476"), Game.calls(game));
	}

	@Test
	public void naverPriceQueryAnswersKnownProductsAndLogsInvalidOnes() throws Exception {
		// The product is registered before the game starts; its int price of 1200 comes back to
		// the game as price=KRW1200.
		NIAPHelper.sProducts.put("gold", new Product("gold", "Gold", "CONSUMABLE", 1200, "SALE"));
		GameActivity game = Game.start();
		Game.useStore(game, "<purchase name='Naver'/>");
		PurchaseManager.queryPurchaseInfo("gold");
		PurchaseManager.queryPurchaseInfo("silver");

		// Only gold is answered; silver is unknown, so it becomes an invalid product that is
		// logged and never reaches the game.
		assertEquals(Arrays.asList("ResponseProductInfo gold {price=KRW1200}"), Game.calls(game));
		assertTrue(Game.logged("TelvinixNaverPurchase", "Received invalid product info. Code = silver"));
	}

	@Test
	public void theOtherStoresAnswerUnpaid() throws Exception {
		GameActivity game = Game.start();
		for (String store : new String[] { "Amazon", "GooglePlay", "Playphone", "WizQ", "Samsung", "Nook", "Nokia",
				"TStore" }) {
			Game.useStore(game, "<purchase name='" + store + "'/>");
			PurchaseManager.unlock(Game.purchaseId("gold"));
			// The store name is the assert message, so a failure names the store; each store must
			// give exactly one OnFail for gold with code -1.
			assertEquals(store, Collections.singletonList("OnFail gold -1"), Game.calls(game));
			assertFalse(PurchaseManager.isPurchased("gold"));
		}
	}
}
