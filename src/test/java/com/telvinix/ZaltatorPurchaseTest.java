/*
 * Drives purchases through the Zaltator store, the one Game.start leaves in place, against the
 * BillingService stub: unpaid and paid buys, signature checks against a configured public key,
 * debug buys, failed setup, grants sent through onNewIntent, price queries, a busy helper, event
 * tracking and an unknown store. BillingService keeps static state, so it is reset before each
 * test.
 */
package com.telvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.telvinix.nativegame.NativeGame;
import com.telvinix.purchase.manager.PurchaseManager;
import com.zaltator.api.ZaltatorSDK;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZaltatorPurchaseTest {

	/**
	 * Carries a purchaseToken because the stub's consume finds an owned purchase by that token.
	 */
	private static final String GOLD = "{\"productId\":\"gold\",\"purchaseToken\":\"token-1\"}";

	@Before
	public void unpaidStore() {
		BillingService.reset();
	}

	/**
	 * Each call makes a new, unrelated RSA pair, so signing with a second call's key gives a
	 * signature the configured key rejects.
	 */
	private static KeyPair keys() throws Exception {
		return KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	private static String sign(KeyPair keys, String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 on one line, as needed inside an XML attribute or an intent
		// extra.
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	private static GameActivity startWithKey(KeyPair keys, String attributes) throws Exception {
		GameActivity game = Game.start();
		// The public key is the X.509-encoded key in Base64; the test waits for the initial
		// inventory query so later buys do not race the setup.
		Game.useStore(game, "<purchase name='Zaltator' " + attributes + " public_key='"
				+ Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP) + "'/>");
		Game.await(Game.ZALTATOR, "Initial inventory query finished.");
		return game;
	}

	@Test
	public void unpaidPurchaseGoesThroughTheMenuAndTheStoreAndFails() throws Exception {
		GameActivity game = Game.start();
		// The failure reaches the game with an empty sku, hence two spaces before -1.
		assertEquals(Arrays.asList("OnFail  -1"), Game.buy(game, "gold"));
		assertTrue(Game.logged("ZaltatorSDK", "payment menu for gold"));
		assertFalse(PurchaseManager.isPurchased("gold"));
		assertTrue(Game.logged("ZaltatorSDK", "track storeFailed"));
	}

	@Test
	public void paidPurchaseIsVerifiedWithTheConfiguredKeyAndConsumed() throws Exception {
		KeyPair keys = keys();
		GameActivity game = startWithKey(keys, "");
		BillingService.sPaidData = GOLD;
		// Data signed by a fresh key pair does not match the configured public key, so this buy
		// ends in OnFail.
		BillingService.sPaidSignature = sign(keys(), GOLD);
		assertEquals(Arrays.asList("OnFail  -1"), Game.buy(game, "gold"));

		BillingService.sPaidSignature = sign(keys, GOLD);
		// The success is the second native call of this buy, so only that one is checked.
		assertEquals("OnSuccessfull gold", Game.buy(game, "gold").get(1));
		assertTrue(PurchaseManager.isPurchased("gold"));

		PurchaseManager.consume("gold");
		// Consumption finishes asynchronously; the test waits for its end before checking
		// ownership.
		Game.await(Game.ZALTATOR, "End consumption flow.");
		assertFalse(PurchaseManager.isPurchased("gold"));
	}

	@Test
	public void debugPurchaseBuysTheTestSkuAndReportsTheRealOne() throws Exception {
		GameActivity game = startWithKey(keys(), "debug='true'");
		// The menu is opened for the test sku android.test.purchased, yet the game is told gold.
		assertEquals(Arrays.asList("OnSuccessfull gold"), Game.buy(game, "gold"));
		assertTrue(Game.logged("ZaltatorSDK", "payment menu for android.test.purchased"));
		assertTrue(PurchaseManager.isPurchased("gold"));
	}

	@Test
	public void failedSetupEndsPurchasesInOnFail() throws Exception {
		// Set before the activity is built, so billing setup fails; the activity is built directly
		// and the test waits for the setup-problem log.
		BillingService.sBillingSupported = false;
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Game.await(Game.ZALTATOR, "Problem setting up in-app billing");

		PurchaseManager.unlock(Game.purchaseId("gold"));
		assertEquals(Arrays.asList("OnFail  -1"), Game.calls(game));
		// Besides OnFail with an empty sku, no purchase screen was started.
		assertNull(shadowOf(game).getNextStartedActivityForResult());
	}

	/**
	 * Both grants are signed with a test key, not Zaltator's, so each is refused; the intent
	 * without a request id only shows its notification, and none of them reaches the game.
	 */
	@Test
	public void grantsNotSignedByZaltatorAreRefusedAndNotificationsShown() throws Exception {
		GameActivity game = Game.start();
		KeyPair keys = keys();
		Intent grant = new Intent().putExtra(ZaltatorSDK.EXTRA_REQUEST_ID, "r1")
				.putExtra(ZaltatorSDK.EXTRA_PURCHASE_DATA, GOLD).putExtra(ZaltatorSDK.EXTRA_SIGNATURE, sign(keys, GOLD));
		game.onNewIntent(grant);
		// Copies the first grant's extras, then replaces the request id and adds the credits flag.
		game.onNewIntent(new Intent(grant).putExtra(ZaltatorSDK.EXTRA_REQUEST_ID, "r2")
				.putExtra(ZaltatorSDK.EXTRA_CREDITS, true));
		game.onNewIntent(new Intent().putExtra("message", "A gift"));

		assertTrue(Game.logged("ZaltatorSDK", "grantResult r1 false"));
		assertTrue(Game.logged("ZaltatorSDK", "grantResult r2 false"));
		assertTrue(Game.logged("ZaltatorSDK", "showNotification Bundle[{message=A gift}]"));
		assertEquals(0, Game.calls(game).size());
	}

	@Test
	public void priceQueriesAnswerEachSkuOnceWithItsAmount() throws Exception {
		BillingService.sPrices.put("gold", "$1.99");
		BillingService.sPrices.put("gems", "1 299,50 RUB");
		GameActivity game = Game.start();
		PurchaseManager.queryPurchaseInfo("gold");
		PurchaseManager.queryPurchaseInfo("gems");
		// Waits for the later of the two answers, so both queries are finished.
		Game.await(NativeGame.TAG, "ResponseProductInfo gems");

		List<String> calls = Game.calls(game);
		assertEquals(2, calls.size());
		// "$1.99" keeps 1.99 as both price and amount; "1 299,50 RUB" keeps the grouped text but
		// gives priceAmount 1299.50, with the space dropped and the comma turned into a point.
		assertTrue(calls.get(0), calls.get(0).contains("price=1.99") && calls.get(0).contains("priceAmount=1.99"));
		assertTrue(calls.get(1), calls.get(1).contains("price=1 299,50 ") && calls.get(1).contains("priceAmount=1299.50"));
	}

	@Test
	public void aPriceQueryWaitsWhileTheHelperIsBusy() throws Exception {
		BillingService.sPrices.put("gold", "$1.99");
		GameActivity game = Game.start();
		// This purchase keeps the helper busy, so the following price query is held back and
		// logged as busy.
		PurchaseManager.unlock(Game.purchaseId("gems"));
		PurchaseManager.queryPurchaseInfo("gold");
		Game.calls(game);
		assertTrue(Game.logged(Game.ZALTATOR, "Helper is busy"));

		// Answering the store ends the purchase, after which the held query is answered.
		Game.answerStore(game);
		Game.await(NativeGame.TAG, "ResponseProductInfo gold");
	}

	@Test
	public void eventsAreTrackedAndGoToShopReachesTheGame() throws Exception {
		GameActivity game = Game.start();
		Map<String, String> level = new HashMap<String, String>();
		level.put("level_number", "3");
		PurchaseManager.onEvent("GAME_STARTED", level);
		// levelUp is tracked with level_number renamed to current_level, as the JSON below shows;
		// GAME_STARTED becomes gameStarted.
		PurchaseManager.onEvent("levelUp", level);
		PurchaseManager.onEvent("START_TUTORIAL", level);
		PurchaseManager.goToShop();

		Game.calls(game);
		assertTrue(Game.logged("ZaltatorSDK", "track gameStarted"));
		assertTrue(Game.logged("ZaltatorSDK", "track levelUp {\"current_level\":\"3\"}"));
		assertTrue(Game.logged("ZaltatorSDK", "startZaltatorCenter"));
		assertEquals(Arrays.asList("nativeGoToShop"), Game.calls(game));
	}

	@Test
	public void anUnknownStoreLeavesEveryCallANoOp() throws Exception {
		GameActivity game = Game.start();
		Game.useStore(game, "<purchase name='Nowhere'/>");
		PurchaseManager.unlock(Game.purchaseId("gold"));
		PurchaseManager.queryPurchaseInfo("gold");
		PurchaseManager.goToShop();

		assertFalse(PurchaseManager.isPurchased("gold"));
		assertEquals(0, Game.calls(game).size());
		assertFalse(Game.logged("ZaltatorSDK", "payment menu"));
	}
}
