/*
 * Hosts the game on Android. onCreate starts a named HandlerThread for the game, wraps its looper
 * in a PostCallback and installs an empty FrameLayout as the content view. It then parses the raw
 * config resource once, handing the root element to TelvinixTools and the first purchase element
 * to PurchaseManager. Later callbacks go to the tools and then to PurchaseManager, except that
 * onRestart reaches only PurchaseManager and the back press reaches only the tools. Going up,
 * super runs first; going down (pause, stop, destroy), the forwards run before super.
 */
package com.telvinix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvinix.diag.Log;
import com.telvinix.purchase.manager.PurchaseManager;
import com.telvinix.tools.TelvinixTools;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Hosts the native game: runs its game thread, owns the view it draws in, builds the wrappers and
 * the store from res/raw/config.xml and hands them the activity's lifecycle.
 */
public class GameActivity extends Activity {

	private static final String TAG = "TelvinixGameActivity";
	private static final String PURCHASE = "purchase";

	private HandlerThread mGameThread = null;
	private PostCallback mCallback = null;
	private FrameLayout mView = null;
	private TelvinixTools mTools = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The looper exists only once the thread has started, so start() must come before
		// PostCallback is built; getLooper waits until it is ready.
		mGameThread = new HandlerThread("TelvinixGameThread");
		mGameThread.start();
		mCallback = new PostCallback(mGameThread.getLooper());
		mView = new FrameLayout(this);
		setContentView(mView);

		// readConfig turns any read or parse failure into an IllegalStateException, which escapes
		// onCreate, so the activity cannot come up without a config.
		Element config = readConfig();
		mTools = new TelvinixTools(this, config);
		// item(0) is the first purchase element in document order, or null when the config has
		// none; init receives either one as it is.
		PurchaseManager.init(this, config.getElementsByTagName(PURCHASE).item(0));
		Log.i(TAG, "Game started");

		// The wrappers and the store get onCreate only after both have been built, so the store is
		// already initialised when any wrapper sees it.
		mTools.onCreate(savedInstanceState);
		PurchaseManager.onCreate(savedInstanceState);
	}

	private Element readConfig() {
		try (InputStream stream = getResources().openRawResource(R.raw.config)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream).getDocumentElement();
		} catch (Exception e) {
			throw new IllegalStateException("Can't read the game config", e);
		}
	}

	public Activity getActivity() {
		return this;
	}

	public PostCallback getCallback() {
		return mCallback;
	}

	public ViewGroup getView() {
		return mView;
	}

	public TelvinixTools getTools() {
		return mTools;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mTools.onStart();
		PurchaseManager.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PurchaseManager.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mTools.onResume();
		PurchaseManager.onResume();
	}

	@Override
	protected void onPause() {
		mTools.onPause();
		PurchaseManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mTools.onStop();
		PurchaseManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		mTools.onDestroy();
		PurchaseManager.onDestroy();
		// quitSafely lets messages already due on the game thread run and then ends its loop; work
		// posted through PostCallback after this is not run.
		mGameThread.quitSafely();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// A wrapper that takes the back press keeps the activity open; only when none does is the
		// default handling used, which finishes the activity.
		if (!mTools.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mTools.onActivityResult(requestCode, resultCode, data);
		PurchaseManager.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mTools.onNewIntent(intent);
		PurchaseManager.onNewIntent(intent);
	}
}
