/*
 * Stand-in for the ad service's request: the real ad SDK is not rebuilt here. It only keeps the
 * test device ids it is given; nothing is sent anywhere.
 */
package com.google.ads;

import java.util.ArrayList;

public class AdRequest {
	/** The emulator's test device id. */
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	final ArrayList<String> testDevices = new ArrayList<String>();

	/** Adds a test device id to the request. */
	public void addTestDevice(String deviceId) {
		testDevices.add(deviceId);
	}
}
