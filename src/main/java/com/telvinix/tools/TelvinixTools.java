/*
 * Builds one wrapper per wrapper element of the config by reflection, keeping those that
 * construct, load and initialise without throwing, and fans the activity's callbacks out to them
 * in config order. A wrapper class needs a public constructor taking GameActivity and
 * TelvinixTools. getWrapper returns the first kept wrapper of a type, and a back press stops at
 * the first wrapper that handles it.
 */
package com.telvinix.tools;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.diag.Log;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the wrappers that the game's config names, forwards the activity lifecycle to them, and
 * is how the game reaches a wrapper.
 */
public class TelvinixTools {

	private static final String TAG = "TelvinixTools";
	private static final String WRAPPER = "wrapper";
	private static final String CLASS = "class";

	private final List<TelvinixWrapper> mWrappers = new ArrayList<TelvinixWrapper>();

	public TelvinixTools(GameActivity game, Element config) {
		// getElementsByTagName searches the whole subtree in document order, so wrapper elements
		// at any depth count.
		NodeList nodes = config.getElementsByTagName(WRAPPER);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element node = (Element) nodes.item(i);
			String className = node.getAttribute(CLASS);
			try {
				TelvinixWrapper wrapper = (TelvinixWrapper) Class.forName(className)
						.getConstructor(GameActivity.class, TelvinixTools.class).newInstance(game, this);
				wrapper.load();
				wrapper.init(node);
				mWrappers.add(wrapper);
				Log.i(TAG, "Started " + className);
			} catch (Exception e) {
				Log.e(TAG, "Left out " + className + ": " + e);
			}
		}
	}

	/**
	 * With two wrappers of one class, or of a subclass, the first in config order wins; returns
	 * null when none of that type was kept.
	 */
	public <T extends TelvinixWrapper> T getWrapper(Class<T> type) {
		for (TelvinixWrapper wrapper : mWrappers) {
			if (type.isInstance(wrapper)) {
				return type.cast(wrapper);
			}
		}
		return null;
	}

	public void onCreate(Bundle state) {
		for (TelvinixWrapper wrapper : mWrappers) {
			wrapper.onCreate(state);
		}
	}

	public void onStart() {
		for (TelvinixWrapper wrapper : mWrappers) {
			wrapper.onStart();
		}
	}

	public void onResume() {
		for (TelvinixWrapper wrapper : mWrappers) {
			wrapper.onResume();
		}
	}

	public void onPause() {
		for (TelvinixWrapper wrapper : mWrappers) {
			wrapper.onPause();
		}
	}

	public void onStop() {
		for (TelvinixWrapper wrapper : mWrappers) {
			wrapper.onStop();
		}
	}

	public void onDestroy() {
		for (TelvinixWrapper wrapper : mWrappers) {
			wrapper.onDestroy();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (TelvinixWrapper wrapper : mWrappers) {
			wrapper.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Intent intent) {
		for (TelvinixWrapper wrapper : mWrappers) {
			wrapper.onNewIntent(intent);
		}
	}

	/**
	 * @return true when a wrapper handled the back press
	 */
	public boolean onBackPressed() {
		// Wrappers after the one that took the press are not asked.
		for (TelvinixWrapper wrapper : mWrappers) {
			if (wrapper.onBackPressed()) {
				return true;
			}
		}
		return false;
	}
}
