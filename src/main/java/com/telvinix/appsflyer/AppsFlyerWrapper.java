/*
 * Reports app launches and, optionally, in-app purchases to AppsFlyer. init reads the
 * in_app_purchase attribute and sets the developer key, load takes the package name as the app
 * key, and onCreate sends the launch tracking call with that key. Both SDK calls catch any
 * exception and only log a warning, so a tracking failure never reaches the game.
 */
package com.telvinix.appsflyer;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AppsFlyerWrapper extends TelvinixWrapper {

	private static final String DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	private static final String IN_APP = "in_app_purchase";
	private static final String TAG = "TelvinixAppsFlyerWrapper";
	
	private Context mContext = null;
	/**
	 * Null until load runs. sendTracking and onInAppPurchase pass whatever value it holds.
	 */
	private String mAppKey = null;
	private boolean mInAppPurchaseTracking = false;

	public AppsFlyerWrapper(GameActivity game, TelvinixTools tools) {
		super(game, tools);
		mContext = game.getActivity();
	}
	
	private void sendTracking() {
		try {
			AppsFlyerLib.sendTracking(mContext, mAppKey);
		} catch(Exception e) {
			Log.w(TAG, "sendTracking error");
		}
	}
	
	@Override
	public void init(Node node) throws TelvinixException {
		NamedNodeMap map = node.getAttributes();
		
		Node inAppPurchaseTracking = map.getNamedItem(IN_APP);
		if (inAppPurchaseTracking != null) {
			mInAppPurchaseTracking = Boolean.parseBoolean(inAppPurchaseTracking.getNodeValue());
		}
		
		AppsFlyerLib.setAppsFlyerKey(DEV_KEY);
	}

	@Override
	public void load() throws TelvinixException {
		mAppKey = mContext.getPackageName();
	}
	
	@Override
	public void onCreate(Bundle state) {
		sendTracking();
	}
	
	/**
	 * Does nothing unless init read in_app_purchase as true. product_name and currency go to the
	 * SDK as given.
	 */
	public void onInAppPurchase(String product_name, String currency) {
		if (mInAppPurchaseTracking)
		{
			try {
				AppsFlyerLib.sendTrackingWithEvent(mContext, mAppKey, product_name, currency);
			} catch (Exception e) {
				Log.w(TAG, "onInAppPurchase error");
			}
		}
	}
}
