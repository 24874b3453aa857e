package com.telvinix;

import android.content.Intent;

import com.telvinix.admob.AdmobWrapper;
import com.telvinix.appsflyer.AppsFlyerWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.purchase.manager.PurchaseManager;
import com.telvinix.tools.TelvinixTools;
import com.zaltator.api.ZaltatorSDK;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start, not part of the test suite: GameActivity launched as Android does with the
 * shipped config, and the native game's part played with one call of each job. With
 * -Drobolectric.logging=stdout the log is printed; the NativeGame lines are what the game got.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {

	@Test
	public void play() throws Exception {
		GameActivity game = Game.start();
		TelvinixTools tools = game.getTools();
		AdmobWrapper admob = tools.getWrapper(AdmobWrapper.class);
		admob.cacheBanner("admob_banner");
		admob.showBanner("admob_banner");
		admob.hideBanners();
		admob.cacheInterstitial("admob_interstitial");
		ShadowLooper.idleMainLooper();
		admob.showInterstitial("admob_interstitial");
		tools.getWrapper(AppsFlyerWrapper.class).onInAppPurchase("gold", "USD");
		tools.getWrapper(ChartboostWrapper.class).showInterstitial("Level Complete");
		game.onBackPressed();

		PurchaseManager.queryPurchaseInfo("gold");
		Game.await(Game.ZALTATOR, "Result: ");
		Game.buy(game, "gold");
		PurchaseManager.onEvent("levelUp", Collections.singletonMap("level_number", "3"));
		PurchaseManager.goToShop();
		game.onNewIntent(new Intent().putExtra(ZaltatorSDK.EXTRA_REQUEST_ID, "grant-1")
				.putExtra(ZaltatorSDK.EXTRA_PURCHASE_DATA, "{\"productId\":\"gold\"}")
				.putExtra(ZaltatorSDK.EXTRA_SIGNATURE, "bm90IHNpZ25lZA=="));
		System.out.println("Zaltator store: the native game got " + Game.calls(game));

		for (String store : new String[] { "Naver", "Amazon" }) {
			Game.useStore(game, "<purchase name='" + store + "' debug='true'/>");
			PurchaseManager.unlock(Game.purchaseId("gold"));
			System.out.println(store + " store: the native game got " + Game.calls(game));
		}
	}
}
