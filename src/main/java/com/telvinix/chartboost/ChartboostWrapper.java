/*
 * Starts the Chartboost SDK and forwards the activity's lifecycle callbacks and back presses to
 * it. It also offers a method to show an interstitial at a named location. The app id and
 * signature come from string resources that load reads, and init then starts the SDK with them and
 * calls the SDK's onCreate.
 */
package com.telvinix.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class ChartboostWrapper extends TelvinixWrapper {

	private static final String TAG = "TelvinixChartboostWrapper";
	
	private static final String CHARTBOOST_APP_ID = "chartboost_app_id";
	private static final String CHARTBOOST_APP_SIGNATURE = "chartboost_app_signature";
	
	private Activity mActivity = null;
	private String mAppId = null;
	private String mAppSignature = null;
	
	public ChartboostWrapper(GameActivity game, TelvinixTools tools) {
		super(game, tools);
		mActivity = game.getActivity();
	}
	
	@Override
	public void init(Node node) throws TelvinixException {
		// Both fields are null until load runs, so init throws unless load has already been called
		// and has succeeded.
		if (mAppId == null || mAppSignature == null) {
			throw new TelvinixException();
		}
		
		Chartboost.startWithAppId(mActivity, mAppId, mAppSignature);			
		Chartboost.onCreate(mActivity);
		
		Log.d(TAG, "Chartboost is inititated");
	}

	@Override
	public void load() throws TelvinixException {
		mAppId = Utils.getStringResource(mActivity, CHARTBOOST_APP_ID);
		mAppSignature = Utils.getStringResource(mActivity, CHARTBOOST_APP_SIGNATURE);

		// A resource that resolves to an empty string fails here, before init tries to start the
		// SDK with it.
		if (mAppId.length() == 0 || mAppSignature.length() == 0) {
			throw new TelvinixException();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Passes on the SDK's result, which reports whether Chartboost consumed the back press.
		return Chartboost.onBackPressed();
	}
	
	@Override
	public void onDestroy() {
		Chartboost.onDestroy(mActivity);
	}

	@Override
	public void onPause() {
		Chartboost.onPause(mActivity);
	}
	
	@Override
	public void onResume() {
		Chartboost.onResume(mActivity);
	}
	
	@Override
	public void onStart() {
		Chartboost.onStart(mActivity);
	}
	
	@Override
	public void onStop() {
		Chartboost.onStop(mActivity);
	}
	
	/**
	 * location is passed unchanged to the SDK.
	 */
	public void showInterstitial(String location) {
		Log.d(TAG, "Show location: " + location);
		Chartboost.showInterstitial(location);
	}
}
