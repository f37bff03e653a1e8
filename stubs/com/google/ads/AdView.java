/*
 * Stand-in for the ad service's banner view: the real ad SDK is not rebuilt here. It is a View
 * that shows nothing and fetches no ads; only the members PrankHouse calls are present.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
	public AdView(Activity activity, AdSize size, String publisherId) {
		// Size and id are ignored, unlike the real view.
		super(activity);
	}

	/** Would load an ad for the request; the stand-in loads none. */
	public void loadAd(AdRequest request) {
	}

	/** Would release the banner; the stand-in holds nothing. */
	public void destroy() {
	}
}
