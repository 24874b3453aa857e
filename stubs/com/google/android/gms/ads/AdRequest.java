package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * STAND-IN for the ad service's request: it keeps the test devices it was built with.
 */
public final class AdRequest {

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	final Set<String> mTestDevices;

	private AdRequest(Set<String> testDevices) {
		mTestDevices = testDevices;
	}

	public static final class Builder {

		private final Set<String> mTestDevices = new LinkedHashSet<String>();

		public Builder addTestDevice(String deviceId) {
			mTestDevices.add(deviceId);
			return this;
		}

		public AdRequest build() {
			return new AdRequest(new LinkedHashSet<String>(mTestDevices));
		}
	}
}
