/*
 * Defines the base class for billing back ends: each subclass wraps one store and is driven by
 * PurchaseManager, which forwards lifecycle events and purchase requests to it. A subclass is
 * registered by name through register, which either hands the work to a same-named class in an
 * "overrided" subpackage found by reflection or adds the instance to PurchaseManager's map. The
 * public init stores the activity and callback, then calls the subclass init, so sActivity and
 * sPostCallback are set before subclass code runs. Results flow back through the protected on...
 * helpers, which forward to PurchaseManager's static methods.
 */
package com.telvinix.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class AndroidPurchase {
	/**
	 * Codes subclasses may pass as the code argument of onFail: one for a general error, one for
	 * user cancellation.
	 */
	protected static final int DEFAULT_ERROR_CODE = -1;
	protected static final int CANCEL_ERROR_CODE = -2;
	/**
	 * Set by init from the GameActivity and null until then, so subclasses must not use it
	 * earlier.
	 */
	protected PostCallback sPostCallback = null;
	protected Activity sActivity = null;
	protected boolean sIsDebug = false;

	public abstract void consume(final String sku);

	public abstract void handleActivityResult(int requestCode, int resultCode, Intent intent);

	public abstract boolean isPurchased(String sku);

	public abstract void onCreate(Bundle savedInstanceState);

	public abstract void onDestroy();

	public abstract void onPause();

	public abstract void onRestart();

	public abstract void onResume();

	public abstract void onStart();

	public abstract void onStop();

	public abstract void purchaseCurrency(Map<String, String> data);

	public abstract void unlock(Map<String, String> data);

	public void onEvent(String eventName, Map<String, String> params) {

	}

	public void onNewIntent(Intent intent) {

	}

	/**
	 * If an override class takes over, this instance is not added to the map. If none is found and
	 * isOverrideNecessary returns true, an IllegalStateException is thrown; otherwise this
	 * instance is stored in PurchaseManager under name, replacing any earlier entry with that
	 * name.
	 */
	protected void register(String name) {
		if (!registerOverrideImplementation(name)) {
			if (this.isOverrideNecessary())
				throw new IllegalStateException("Necessary billing override not found!");
			else
				PurchaseManager.addPurchaseInstance(name, this);
		}
	}

	/**
	 * Subclasses return true when they cannot work without an override class; the default lets the
	 * base instance register itself.
	 */
	protected boolean isOverrideNecessary() {
		return false;
	}

	protected boolean registerOverrideImplementation(String name) {
		// Example: for com.a.b.Foo this looks for com.a.b.overrided.Foo.
		String overrideClassName = getClass().getPackage().getName() + ".overrided." + getClass().getSimpleName();
		try {
			Class<?> c = Class.forName(overrideClassName);
			// The override class needs a static no-argument getInstance, because it is invoked
			// with a null target.
			Method getInstance = c.getDeclaredMethod("getInstance");
			Object instance = getInstance.invoke(null);
			// Walks up the hierarchy because getDeclaredMethod only sees methods declared on that
			// exact class, so an inherited register is found in a superclass.
			while (!c.equals(Object.class)) {
				try {
					Method register = c.getDeclaredMethod("register", String.class);
					register.invoke(instance, name);
					return true;
				} catch (NoSuchMethodException e) {
					// not declared here, look in the superclass
				}
				// Reaching Object without finding register ends the loop and returns false.
				c = c.getSuperclass();
			}
		} catch (Exception e) {
			// no override available
		}
		// Any failure, such as a missing class, no getInstance, or an exception thrown inside
		// either call, counts as no override.
		return false;
	}

	protected void onAlreadyPurchased(String sku) {
		PurchaseManager.onAlreadyPurchased(sku);
	}

	protected void onSuccessfull(String sku) {
		PurchaseManager.onSuccessfull(sku);
	}

	protected void onFail(String sku, int code) {
		PurchaseManager.onFail(sku, code);
	}

	protected void onCustomBillingResponse(Map<String, String> data) {
		PurchaseManager.onCustomBillingResponse(data);
	}

	protected void responseProductInfo(String productId, Map<String, String> info) {
		PurchaseManager.responseProductInfo(productId, info);
	}

	/**
	 * Looks in data first, then falls back to a string resource with the same name; an empty value
	 * counts as missing in both places. Needs sActivity, so it is only usable after init.
	 */
	protected String findParameter(Map<String, String> data, String key) {
		String value = data.get(key);
		if (value == null || value.length() == 0) {
			value = Utils.getStringResource(sActivity, key);
		}
		if (value == null || value.length() == 0)
			throw new IllegalStateException("Couldn't find proper purchase parameter. " + key);
		return value;
	}

	/**
	 * Final so every subclass gets sActivity and sPostCallback set before its own init(parameters)
	 * runs.
	 */
	public final void init(final GameActivity activity, final Map<String, String> parameters) {
		sActivity = activity.getActivity();
		sPostCallback = activity.getCallback();

		init(parameters);
	}

	protected abstract void init(final Map<String, String> parameters);

	public void toggleDebugPurchase(boolean active) {
		sIsDebug = active;
	}

	public void restore(Map<String, String> params) {

	}

	public void queryPurchaseInfo(String productId) {

	}

	public void goToShop() {
		nativeGoToShop();
	}

	private static native void nativeGoToShop();
}
