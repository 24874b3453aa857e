package com.google.android.gms.ads;

/**
 * STAND-IN for the ad service's banner sizes.
 */
public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
