/*
 * Stand-in for the ad service's banner size: the real ad SDK is not rebuilt here. It has the one
 * size PrankHouse asks for.
 */
package com.google.ads;

public class AdSize {
	/** The standard banner, 320 x 50. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
