package com.telvinix;

import android.os.Handler;
import android.os.Looper;

/**
 * Moves work to the main (UI) thread or to the game thread that the native game runs on.
 */
public class PostCallback {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Handler mGameHandler;

	public PostCallback(Looper gameLooper) {
		mGameHandler = new Handler(gameLooper);
	}

	public void postToMainThread(Runnable runnable) {
		mMainHandler.post(runnable);
	}

	public void postToGameThread(Runnable runnable) {
		mGameHandler.post(runnable);
	}
}
