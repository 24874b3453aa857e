/*
 * Starts GameActivity under Robolectric and checks, through the SDK stubs' log lines, which
 * wrappers the shipped config builds and which lifecycle steps reach Chartboost and the Zaltator
 * SDK. The second test runs under the mcc999 resource qualifier, where the Chartboost wrapper is
 * expected to fail to load while the other wrappers still start.
 */
package com.telvinix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvinix.admob.AdmobWrapper;
import com.telvinix.appsflyer.AppsFlyerWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.purchase.manager.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startBuildsTheConfiguredWrappersAndStoreAndForwardsTheLifecycle() throws Exception {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		GameActivity game = controller.get();
		// Setup continues after setup() returns, so the test waits for this Zaltator log line
		// before it checks anything.
		Game.await(Game.ZALTATOR, "Initial inventory query finished.");

		assertNotNull(game.getTools().getWrapper(AdmobWrapper.class));
		assertNotNull(game.getTools().getWrapper(AppsFlyerWrapper.class));
		// Chartboost's init throws unless load ran before it.
		assertTrue(Game.logged("Chartboost", "startWithAppId YOUR_CHARTBOOST_APP_ID signature YOUR_CHARTBOOST_APP_SIGNATURE"));
		// The AppsFlyerLib stub's message goes on with the dev key, which this check leaves out.
		assertTrue(Game.logged("AppsFlyerLib", "sendTracking app com.telvinix"));
		// setup() ran the activity through onResume, so these lines show GameActivity passes
		// onResume on to both SDKs.
		assertTrue(Game.logged("Chartboost", "onResume"));
		assertTrue(Game.logged("ZaltatorSDK", "onResume"));

		// onPause is not checked; only the stop and destroy steps are asserted below.
		controller.pause().stop().destroy();
		assertTrue(Game.logged("Chartboost", "onStop"));
		assertTrue(Game.logged("Chartboost", "onDestroy"));
		assertTrue(Game.logged("ZaltatorSDK", "onDestroy"));
		// The billing stub answers unpaid, so nothing is owned after the whole lifecycle.
		assertFalse(PurchaseManager.isPurchased("gold"));
	}

	@Test
	@Config(qualifiers = "mcc999")
	public void aWrapperThatCannotLoadIsLeftOutAndTheRestStart() {
		GameActivity game = Game.start();

		assertNull(game.getTools().getWrapper(ChartboostWrapper.class));
		assertTrue(Game.logged("TelvinixTools", "Left out com.telvinix.chartboost.ChartboostWrapper"));
		assertNotNull(game.getTools().getWrapper(AdmobWrapper.class));
		assertNotNull(game.getTools().getWrapper(AppsFlyerWrapper.class));
		// Chartboost never started, so the wrapper was left out before its init ran.
		assertFalse(Game.logged("Chartboost", "startWithAppId"));
	}
}
