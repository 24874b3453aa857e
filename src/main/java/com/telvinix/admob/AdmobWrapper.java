/*
 * Loads and shows AdMob banner and interstitial ads for the game, configured from attributes of a
 * config node in init. Ads are kept per ad unit id in two maps that are only read or changed
 * inside runOnUiThread tasks: the cache methods create and load an ad, and the show methods take
 * it from the map. A banner is shown inside a single RelativeLayout, whose gravity init sets, and
 * that layout is added to and removed from the game view, with mBannerShown recording whether it
 * is attached. When show_toasts is on, each ad gets a listener that toasts every ad event.
 */
package com.telvinix.admob;

import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.MASTAdView.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AdmobWrapper extends TelvinixWrapper {

	private static final String TAG = "TelvinixAdmobWrapper";
	
	private static final String ADMOB_SHOW_TOASTS = "show_toasts";
	private static final String ADMOB_DEBUG_MODE = "debug";
	private static final String ADMOB_BANNER_GRAVITY = "banner_gravity";
	
	private boolean mShowToasts = false;
	private boolean mDebug = false;
	private String mBannerGravity = "bottom-center";

	/**
	 * Atomic because showBanner reads it on the calling thread while the UI tasks set it.
	 */
	private AtomicBoolean mBannerShown = new AtomicBoolean(false);
	private RelativeLayout mBannerLayout = null;
	
	/**
	 * Turns each ad callback into a short toast, posted through runOnUiThread.
	 */
	private class AdmobAdListener extends AdListener {
		
		private void showToast(final String text) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		@Override
		public void onAdClosed() {
			showToast("onAdClosed()");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			String errorText = "";
			// Codes 0 to 3 get a name, and any other code leaves the text empty, so the toast
			// reads "onAdFailedToLoad()". For example, code 3 gives "onAdFailedToLoad(No fill)".
			switch (errorCode) {
			case 0:
				errorText = "Internal error";
				break;
			case 1:
				errorText = "Invalid request";
				break;
			case 2:
				errorText = "Network Error";
				break;
			case 3:
				errorText = "No fill";
				break;
			}
			showToast(String.format("onAdFailedToLoad(%s)", errorText));
		}

		@Override
		public void onAdLeftApplication() {
			showToast("onAdLeftApplication()");
		}

		@Override
		public void onAdLoaded() {
			showToast("onAdLoaded()");
		}

		@Override
		public void onAdOpened() {
			showToast("onAdOpened()");
		}
	}
	
	private class AdmobBannerHashMap extends HashMap<String, AdView> {
		private static final long serialVersionUID = 1L;

		/**
		 * Creates the AdView on the first call for an id and reuses it after that. A request is
		 * sent only when none is in flight, so a repeat call during loading adds no second
		 * request.
		 */
		public void loadAd(String id) {
			AdView ad = get(id);
			if (ad == null) {
				ad = new AdView(getContext());
				ad.setAdSize(AdSize.SMART_BANNER);
				ad.setAdUnitId(id);
				put(id, ad);
			}
			
			if (!ad.isLoading()) {
				ad.loadAd(createRequest());
			}
			
			// The listener is set after loadAd and replaced by a new one on each call. With toasts
			// off, no listener is set here.
			if (mShowToasts) {
				ad.setAdListener(new AdmobAdListener());
			}
		}
	}
	
	private class AdmobInterstitialHashMap extends HashMap<String, InterstitialAd> {
		private static final long serialVersionUID = 1L;

		public void loadAd(String id) {
			InterstitialAd ad = get(id);
			if (ad == null) {
				ad = new InterstitialAd(getContext());
				ad.setAdUnitId(id);
				put(id, ad);
			}
			
			// Unlike a banner, an interstitial that is already loaded is not requested again, so
			// the cached ad stays ready until it is shown.
			if (!ad.isLoading() && !ad.isLoaded()) {
				ad.loadAd(createRequest());
			}
			
			if (mShowToasts) {
				ad.setAdListener(new AdmobAdListener());
			}
		}
	}
	
	private AdmobInterstitialHashMap mInterstitialMap = new AdmobInterstitialHashMap();
	private AdmobBannerHashMap mBannerMap = new AdmobBannerHashMap();
	
	public AdmobWrapper(GameActivity game, TelvinixTools tools) {
		super(game, tools);
		
		// The one container that shown banners go into. It is created here so that init can set
		// its gravity.
		mBannerLayout = new RelativeLayout(getContext());
	}

	private AdRequest createRequest() {
		AdRequest.Builder builder = new AdRequest.Builder();
		// In debug mode the emulator and this device are added as test devices. The device is
		// named by the upper-case MD5 of its ANDROID_ID.
		if (mDebug) {
			String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			String deviceId = Utils.md5(android_id).toUpperCase(Locale.US);
			
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			builder.addTestDevice(deviceId);
		}
		return builder.build();
	}
	
	public void cacheBanner(String adId) {
		Log.v(TAG, "Caching banner " + adId);
		// adId names a string resource, and its value is both the ad unit id and the map key.
		final String id = getStringResource(adId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBannerMap.loadAd(id);
			}
		});
	}
	
	public void cacheInterstitial(String adId) {
		Log.v(TAG, "Caching interstitial " + adId);
		final String id = getStringResource(adId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mInterstitialMap.loadAd(id);
			}
		});
	}

	public void hideBanners() {
		Log.v(TAG, "Hide banners");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Detaches every cached banner, not only the shown one, then detaches the layout
				// and clears the flag so that showBanner works again. The AdViews stay in the map
				// for reuse.
				for (AdView ad : mBannerMap.values()) {
					mBannerLayout.removeView(ad);	
				}
				getGameActivity().getView().removeView(mBannerLayout);
				mBannerShown.set(false);
			}
		});
	}
	
	@Override
	public void init(Node node) throws TelvinixException {
		NamedNodeMap map = node.getAttributes();

		Node debugAttr = map.getNamedItem(ADMOB_DEBUG_MODE);
		if (debugAttr != null) {
			// parseBoolean gives true only for "true" in any letter case, so any other value turns
			// the option off.
			mDebug = Boolean.parseBoolean(debugAttr.getNodeValue());
		}
		
		Node showToastsAttr = map.getNamedItem(ADMOB_SHOW_TOASTS);
		if (showToastsAttr != null) {
			mShowToasts = Boolean.parseBoolean(showToastsAttr.getNodeValue());
		}
		
		Node bannerGravityAttr = map.getNamedItem(ADMOB_BANNER_GRAVITY);
		if (bannerGravityAttr != null) {
			mBannerGravity = bannerGravityAttr.getNodeValue();
		}
		
		// A value that matches none of the cases leaves the layout's gravity unchanged.
		switch (mBannerGravity) {
		case "bottom-left":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			break;
		case "bottom-right":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			break;
		case "bottom-center":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER);
			break;
		case "top-left":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.LEFT);
			break;
		case "top-right":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
			break;
		case "top-center":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.CENTER);
			break;
		case "center-left":
			mBannerLayout.setGravity(Gravity.CENTER | Gravity.LEFT);
			break;
		case "center-right":
			mBannerLayout.setGravity(Gravity.CENTER | Gravity.RIGHT);
			break;
		case "center-center":
			mBannerLayout.setGravity(Gravity.CENTER);
			break;
		}
	}

	@Override
	public void load() throws TelvinixException {
	}
	
	public void showBanner(String adId) {
		// A quick check on the calling thread. The UI task checks again before it adds anything.
		if (mBannerShown.get()) {
			Log.v(TAG, "Another banner is shown. Use hideBanners method before showBanner");
		} else {
			final String id = getStringResource(adId);
			Log.v(TAG, "Show banner " + adId);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Shows nothing unless cacheBanner was called for this id first. The flag is read
					// again here, as a call made before an earlier one ran passed the check above.
					AdView banner = mBannerMap.get(id);
					if (mBannerShown.get()) {
						Log.v(TAG, "Another banner is shown. Use hideBanners method before showBanner");
					} else if (banner != null) {
						mBannerLayout.addView(banner);
						getGameActivity().getView().addView(mBannerLayout);
						mBannerShown.set(true);
					} else {
						Log.e(TAG, "Use cacheBanner method before showBanner");
					}
				}
	        });
		}
	}
	
	public void showInterstitial(String adId) {
		final String id = getStringResource(adId);
		Log.v(TAG, "Show interstitial " + adId);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				InterstitialAd ad = mInterstitialMap.get(id);
				// After showing, the ad is dropped from the map, so the loadAd below creates a
				// fresh InterstitialAd for the next show. If no ad was ready, loadAd creates one
				// or lets the existing one keep loading.
				if (ad != null && ad.isLoaded()) {
					ad.show();
					mInterstitialMap.remove(id);
				} else {
					Log.e(TAG, "Use cacheInterstitial method before showInterstitial");
				}
				mInterstitialMap.loadAd(id);
			}
		});
	}
}
