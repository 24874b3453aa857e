package com.telvinix.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;

import org.w3c.dom.Node;

/**
 * Base of the plug-in wrappers. TelvinixTools calls load() and then init() with the wrapper's
 * config element; the lifecycle hooks do nothing unless a wrapper overrides them.
 */
public abstract class TelvinixWrapper {

	private GameActivity mGame = null;

	public TelvinixWrapper(GameActivity game, TelvinixTools tools) {
		mGame = game;
	}

	public GameActivity getGameActivity() {
		return mGame;
	}

	public Context getContext() {
		return mGame.getActivity();
	}

	public void runOnUiThread(Runnable runnable) {
		mGame.getActivity().runOnUiThread(runnable);
	}

	public String getStringResource(String name) {
		return Utils.getStringResource(getContext(), name);
	}

	public abstract void init(Node node) throws TelvinixException;

	public abstract void load() throws TelvinixException;

	public void onCreate(Bundle state) {
	}

	public void onStart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onNewIntent(Intent intent) {
	}

	/**
	 * @return true when the wrapper handled the back press
	 */
	public boolean onBackPressed() {
		return false;
	}
}
