/*
 * Acts as the static front for the single active billing back end. The static initializer
 * registers ten store instances into sPurchaseMap by name. init then picks one by the "name"
 * attribute of the purchase XML node, initializes it, and applies the "debug" attribute. Every
 * public entry forwards to the chosen back end and does nothing when none was chosen. consume,
 * purchaseCurrency, queryPurchaseInfo, restore and unlock are posted to the main thread, and the
 * other calls run on the caller's thread. Back ends report results through the on... methods,
 * which post native calls to the game thread.
 */
package com.telvinix.purchase.manager;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.telvinix.purchase.amazon.AmazonPurchase;
import com.telvinix.purchase.googlev3.GoogleV3Purchase;
import com.telvinix.purchase.naver.NaverPurchase;
import com.telvinix.purchase.nokia.NokiaPurchase;
import com.telvinix.purchase.nook.NookPurchase;
import com.telvinix.purchase.playphone.PlayphonePurchase;
import com.telvinix.purchase.samsung.SamsungPurchase;
import com.telvinix.purchase.zaltator.ZaltatorPurchase;
import com.telvinix.purchase.tstore.TStorePurchase;
import com.telvinix.purchase.wizq.WizQPurchase;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class PurchaseManager {
	/**
	 * Keyed by store name and filled during class initialization; adding under an existing name
	 * replaces the earlier instance.
	 */
	private static Map<String, AndroidPurchase> sPurchaseMap = new HashMap<String, AndroidPurchase>();
	static {
		// Reading each instance field loads that store class; each register call either adds it
		// here or defers to an override class.
		AmazonPurchase.instance.register("Amazon");
		GoogleV3Purchase.instance.register("GooglePlay");
		PlayphonePurchase.instance.register("Playphone");
		WizQPurchase.instance.register("WizQ");
		SamsungPurchase.instance.register("Samsung");
		NookPurchase.instance.register("Nook");
		NokiaPurchase.instance.register("Nokia");
		ZaltatorPurchase.instance.register("Zaltator");
		NaverPurchase.instance.register("Naver");
		TStorePurchase.instance.register("TStore");
	}

	public static void addPurchaseInstance(String name, AndroidPurchase purchase) {
		sPurchaseMap.put(name, purchase);
	}

	/**
	 * Stays null when init was not called or the name matched no registered key; every forwarding
	 * method then does nothing.
	 */
	private static AndroidPurchase sPurchase = null;
	/**
	 * Set in init; the posting methods below dereference it, so init must run before any of them.
	 */
	private static PostCallback sPostCallback = null;

	private PurchaseManager() {
	}

	/**
	 * The null check runs on the caller's thread, while the consume itself runs later on the main
	 * thread.
	 */
	public static void consume(final String sku) {
		if (sPurchase != null)
			sPostCallback.postToMainThread(new Runnable() {
				@Override
				public void run() {
					sPurchase.consume(sku);
				}
			});
	}

	public static void goToShop() {
		if (sPurchase != null)
			sPurchase.goToShop();
	}

	public static void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		if (sPurchase != null)
			sPurchase.handleActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * A missing or unknown name attribute leaves sPurchase null, so the debug toggle at the end
	 * also becomes a no-op.
	 */
	public static void init(final GameActivity activity, Node xmlRoot) {
		sPostCallback = activity.getCallback();
		String name = "";
		NamedNodeMap purchaseAttributes = xmlRoot.getAttributes();
		Node nameNode = purchaseAttributes.getNamedItem("name");
		Node debugNode = purchaseAttributes.getNamedItem("debug");
		if (null != nameNode) {
			name = nameNode.getNodeValue();
		}
		// Looking up a different name on a second init replaces the active back end without
		// tearing down the previous one.
		sPurchase = sPurchaseMap.get(name);
		if (null != sPurchase) {
			sPurchase.init(activity, Utils.parametersFromXmlNode(xmlRoot));
		}

		boolean debug = false;
		if (null != debugNode) {
			// Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
			// or no attribute, disables debug.
			debug = Boolean.parseBoolean(debugNode.getNodeValue());
		}
		// Runs after the back end's init, so the flag is applied to an already initialized
		// instance.
		PurchaseManager.toggleDebugPurchase(debug);
	}

	public static boolean isPurchased(final String sku) {
		// Returns false when no back end is active.
		return null != sPurchase && sPurchase.isPurchased(sku);
	}

	public static void onCreate(final Bundle savedInstanceState) {
		if (sPurchase != null)
			sPurchase.onCreate(savedInstanceState);
	}

	public static void onDestroy() {
		if (sPurchase != null)
			sPurchase.onDestroy();
	}

	public static void onEvent(final String eventName, final Map<String, String> params) {
		if (sPurchase != null)
			sPurchase.onEvent(eventName, params);
	}

	public static void onNewIntent(final Intent intent) {
		if (sPurchase != null)
			sPurchase.onNewIntent(intent);
	}

	public static void onPause() {
		if (sPurchase != null)
			sPurchase.onPause();
	}

	public static void onRestart() {
		if (sPurchase != null)
			sPurchase.onRestart();
	}

	public static void onResume() {
		if (sPurchase != null)
			sPurchase.onResume();
	}

	public static void onStart() {
		if (sPurchase != null)
			sPurchase.onStart();
	}

	public static void onStop() {
		if (sPurchase != null)
			sPurchase.onStop();
	}

	public static void purchaseCurrency(final Map<String, String> data) {
		if (sPurchase != null)
			sPostCallback.postToMainThread(new Runnable() {
				@Override
				public void run() {
					sPurchase.purchaseCurrency(data);
				}
			});
	}

	public static void queryPurchaseInfo(final String productId) {
		if (sPurchase != null)
			sPostCallback.postToMainThread(new Runnable() {
				@Override
				public void run() {
					sPurchase.queryPurchaseInfo(productId);
				}
			});

	}

	public static void restore(final Map<String, String> params) {
		if (sPurchase != null)
			sPostCallback.postToMainThread(new Runnable() {
				@Override
				public void run() {
					sPurchase.restore(params);
				}
			});
	}

	public static void toggleDebugPurchase(boolean isDebug) {
		if (sPurchase != null)
			sPurchase.toggleDebugPurchase(isDebug);
	}

	public static void unlock(final Map<String, String> data) {
		if (sPurchase != null)
			sPostCallback.postToMainThread(new Runnable() {
				@Override
				public void run() {
					sPurchase.unlock(data);
				}
			});
	}

	////////////////////
	// Native calls //
	////////////////////
	private static native void OnAlreadyPurchased(final String sku);

	/**
	 * Implemented in native code; these are called only from the game-thread runnables below.
	 */
	private static native void OnSuccessfull(final String sku);

	private static native void OnFail(final String sku, final int code);

	private static native void OnCustomBillingResponse(final Map<String, String> data);

	private static native void ResponseProductInfo(final String productId, final Map<String, String> productInfo);

	/**
	 * Posting to the game thread makes the native side receive results there, rather than on the
	 * thread the store library reported on.
	 */
	public static void onAlreadyPurchased(final String sku) {
		sPostCallback.postToGameThread(new Runnable() {
			@Override
			public void run() {
				OnAlreadyPurchased(sku);
			}
		});
	}

	public static void onSuccessfull(final String sku) {
		sPostCallback.postToGameThread(new Runnable() {
			@Override
			public void run() {
				OnSuccessfull(sku);
			}
		});
	}

	public static void onFail(final String sku, final int code) {
		sPostCallback.postToGameThread(new Runnable() {
			@Override
			public void run() {
				OnFail(sku, code);
			}
		});
	}

	/**
	 * The map reference itself is handed to the runnable, so changes to it before the post runs
	 * are visible to native code.
	 */
	public static void onCustomBillingResponse(final Map<String, String> data) {
		sPostCallback.postToGameThread(new Runnable() {
			@Override
			public void run() {
				OnCustomBillingResponse(data);
			}
		});
	}

	public static void responseProductInfo(final String productId, final Map<String, String> productInfo) {
		sPostCallback.postToGameThread(new Runnable() {
			@Override
			public void run() {
				ResponseProductInfo(productId, productInfo);
			}
		});
	}

}
