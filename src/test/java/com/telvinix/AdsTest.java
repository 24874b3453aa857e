/*
 * Robolectric tests of the ad and tracking wrappers that GameActivity builds from the shipped
 * config. Results are checked through the game's view tree, Robolectric's captured logs and
 * toasts, and the activity's finishing state. Game.start gives a fully set-up activity, while the
 * admob helper builds a separate TelvinixTools from a one-wrapper config so that a test can vary
 * the wrapper's attributes. ShadowLooper.idleMainLooper runs work posted to the main thread before
 * the checks that depend on it.
 */
package com.telvinix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.MASTAdView.Utils;
import com.google.android.gms.ads.AdView;
import com.telvinix.admob.AdmobWrapper;
import com.telvinix.appsflyer.AppsFlyerWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.tools.TelvinixTools;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private static final String ADMOB = "TelvinixAdmobWrapper";

	private static AdmobWrapper admob(GameActivity game, String attributes) throws Exception {
		// Putting the attributes on a single wrapper element inside a root c element gives a tools
		// object holding only this wrapper; getWrapper returns null if it was left out.
		return new TelvinixTools(game, Game.element("<c><wrapper class='com.telvinix.admob.AdmobWrapper' "
				+ attributes + "/></c>")).getWrapper(AdmobWrapper.class);
	}

	@Test
	public void bannerIsShownInTheGameViewAtTheConfiguredGravityAndHidden() throws InterruptedException {
		GameActivity game = Game.start();
		final AdmobWrapper admob = game.getTools().getWrapper(AdmobWrapper.class);

		admob.cacheBanner("admob_banner");
		admob.showBanner("admob_banner");
		RelativeLayout layout = (RelativeLayout) game.getView().getChildAt(0);
		assertTrue(layout.getChildAt(0) instanceof AdView);
		// The shipped config's banner is expected at bottom-centre, the same gravity a config
		// without banner_gravity gives.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, layout.getGravity());

		// Showing a banner that is already shown only logs; the counts prove that no second layout
		// or AdView was added.
		admob.showBanner("admob_banner");
		assertTrue(Game.logged(ADMOB, "Another banner is shown"));
		assertEquals(1, game.getView().getChildCount());
		assertEquals(1, layout.getChildCount());

		// hideBanners is expected to remove both the AdView and its layout from the game view.
		admob.hideBanners();
		assertEquals(0, game.getView().getChildCount());
		assertEquals(0, layout.getChildCount());

		// The game thread asks twice before the UI thread has shown the first.
		final CountDownLatch asked = new CountDownLatch(1);
		game.getCallback().postToGameThread(new Runnable() {
			@Override
			public void run() {
				admob.showBanner("admob_banner");
				admob.showBanner("admob_banner");
				asked.countDown();
			}
		});
		// The latch proves only that both calls returned; idling the main looper afterwards runs
		// whatever they posted, and one child each shows that the second call was still refused.
		assertTrue(asked.await(5, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
		assertEquals(1, game.getView().getChildCount());
		assertEquals(1, layout.getChildCount());
	}

	@Test
	public void bannerWithoutCacheOnlyLogs() {
		GameActivity game = Game.start();
		game.getTools().getWrapper(AdmobWrapper.class).showBanner("admob_banner");

		assertTrue(Game.logged(ADMOB, "Use cacheBanner method before showBanner"));
		assertEquals(0, game.getView().getChildCount());
	}

	@Test
	public void gravityComesFromTheConfig() throws Exception {
		GameActivity game = Game.start();
		// Each case pairs attributes with the expected gravity as a decimal string; an unknown
		// value such as middle must leave a fresh RelativeLayout's default gravity.
		String[][] cases = { { "", "" + (Gravity.BOTTOM | Gravity.CENTER) },
				{ "banner_gravity='top-left'", "" + (Gravity.TOP | Gravity.LEFT) },
				{ "banner_gravity='center-right'", "" + (Gravity.CENTER | Gravity.RIGHT) },
				{ "banner_gravity='middle'", "" + new RelativeLayout(game).getGravity() } };
		for (String[] config : cases) {
			AdmobWrapper admob = admob(game, config[0]);
			admob.cacheBanner("admob_banner");
			admob.showBanner("admob_banner");
			RelativeLayout layout = (RelativeLayout) game.getView().getChildAt(0);
			// The attributes serve as the assertion message, so a failure names its case.
			assertEquals(config[0], config[1], "" + layout.getGravity());
			// Hiding after each case keeps child 0 of the game view as the current case's layout.
			admob.hideBanners();
		}
	}

	@Test
	public void interstitialIsShownDroppedAndTheNextCached() {
		GameActivity game = Game.start();
		AdmobWrapper admob = game.getTools().getWrapper(AdmobWrapper.class);

		admob.cacheInterstitial("admob_interstitial");
		// Idling delivers the load callback, whose toast must appear before the show.
		ShadowLooper.idleMainLooper();
		assertEquals("onAdLoaded()", ShadowToast.getTextOfLatestToast());
		// Clearing the log makes the later Loading line prove a new request after the show, not
		// the first one.
		ShadowLog.clear();
		admob.showInterstitial("admob_interstitial");

		assertTrue(Game.logged("AdService", "Showing interstitial YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
		assertEquals("onAdOpened()", ShadowToast.getTextOfLatestToast());
		assertTrue(Game.logged("AdService", "Loading YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
	}

	@Test
	public void interstitialMissLogsAndCaches() {
		GameActivity game = Game.start();
		game.getTools().getWrapper(AdmobWrapper.class).showInterstitial("admob_interstitial");

		assertTrue(Game.logged(ADMOB, "Use cacheInterstitial method before showInterstitial"));
		assertTrue(Game.logged("AdService", "Loading YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
		assertFalse(Game.logged("AdService", "Showing interstitial"));
	}

	@Test
	public void debugRequestsNameTheTestDevicesAndToastsFollowTheConfig() throws Exception {
		GameActivity game = Game.start();
		String androidId = Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The expected device id is Utils.md5 of the ANDROID_ID that Game.start set, upper-cased
		// under Locale.US so the default locale cannot change it.
		String deviceId = Utils.md5(androidId).toUpperCase(Locale.US);

		game.getTools().getWrapper(AdmobWrapper.class).cacheBanner("admob_banner");
		assertTrue(Game.logged("AdService", "test devices [EMULATOR, " + deviceId + "]"));

		ShadowLooper.idleMainLooper();
		// The toast count after idling is the baseline. With show_toasts off, the second wrapper's
		// load must add no toast, and with debug off its test-device list must be empty.
		int toasts = ShadowToast.shownToastCount();
		ShadowLog.clear();
		admob(game, "debug='false' show_toasts='false'").cacheInterstitial("admob_interstitial");
		ShadowLooper.idleMainLooper();
		assertTrue(Game.logged("AdService", "test devices []"));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void appsFlyerSendsPurchasesOnlyWhenConfigured() throws Exception {
		GameActivity game = Game.start();
		game.getTools().getWrapper(AppsFlyerWrapper.class).onInAppPurchase("gold", "USD");
		// The shipped config makes the wrapper send the purchase; the bare wrapper element built
		// next must send nothing.
		assertTrue(Game.logged("AppsFlyerLib", "sendTrackingWithEvent app com.telvinix event gold value USD"));

		ShadowLog.clear();
		new TelvinixTools(game, Game.element("<c><wrapper class='com.telvinix.appsflyer.AppsFlyerWrapper'/></c>"))
				.getWrapper(AppsFlyerWrapper.class).onInAppPurchase("gold", "USD");
		assertFalse(Game.logged("AppsFlyerLib", "sendTrackingWithEvent"));
	}

	@Test
	public void chartboostShowsAnInterstitialThatTheBackPressCloses() {
		GameActivity game = Game.start();
		game.getTools().getWrapper(ChartboostWrapper.class).showInterstitial("Level Complete");
		assertTrue(Game.logged("Chartboost", "showInterstitial Level Complete"));

		// The first press is taken by a wrapper, so the activity keeps running; the second reaches
		// the default handling and finishes it.
		game.onBackPressed();
		assertFalse(game.isFinishing());
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}
}
