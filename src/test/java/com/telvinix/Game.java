package com.telvinix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.provider.Settings;

import com.android.vending.billing.BillingService;
import com.telvinix.nativegame.NativeGame;
import com.telvinix.purchase.manager.PurchaseManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;

/**
 * Test helper: starts GameActivity as Android does, plays Android's part where the store's screen
 * answers, and reads what reached the native game.
 */
final class Game {

	static final String ZALTATOR = "TelvinixBillingZaltator";

	private Game() {
	}

	/** GameActivity with the shipped config, once the store has restored its inventory. */
	static GameActivity start() {
		// A device always has an ANDROID_ID; Robolectric's has none until one is set.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5f2a9c0d17e3b486");
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		await(ZALTATOR, "Initial inventory query finished.");
		return game;
	}

	/** Runs the main thread's work until a log line of the tag contains the text. */
	static void await(String tag, String text) {
		for (int i = 0; i < 1000; i++) {
			ShadowLooper.idleMainLooper();
			if (logged(tag, text)) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		fail("No log " + tag + ": " + text);
	}

	static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The native game's calls so far, once the game thread has run what was posted to it. */
	static List<String> calls(GameActivity game) throws InterruptedException {
		ShadowLooper.idleMainLooper();
		final CountDownLatch done = new CountDownLatch(1);
		game.getCallback().postToGameThread(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		done.await(5, TimeUnit.SECONDS);
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeGame.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	static Map<String, String> purchaseId(String sku) {
		return Collections.singletonMap("purchaseId", sku);
	}

	/** The game's unlock of the sku, with the store's screen answering; what the game got. */
	static List<String> buy(GameActivity game, String sku) throws InterruptedException {
		PurchaseManager.unlock(purchaseId(sku));
		calls(game);
		answerStore(game);
		return calls(game);
	}

	/** Android's part: the store's purchase screen answers the activity started for result. */
	static void answerStore(GameActivity game) {
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		ActivityResult answer = BillingService.answer(started.intent);
		shadowOf(game).receiveResult(started.intent, answer.getResultCode(), answer.getResultData());
	}

	/** Chooses the store as GameActivity does, from a purchase element. */
	static void useStore(GameActivity game, String purchaseXml) throws Exception {
		ShadowLog.clear();
		PurchaseManager.init(game, element(purchaseXml));
	}

	static Element element(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}
}
