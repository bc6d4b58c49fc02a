// Stand-in for the Google Mobile Ads SDK's InterstitialAd: nothing is fetched or drawn.
// loadAd makes an ad ready at once; show() uses it up and reports onAdClosed() to the
// listener set last, as when a user closes a shown ad.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	/**
	 * The unit id is ignored; the SDK's loadAd throws when no id was set, but this stub never
	 * throws.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * onAdClosed runs inside show(), before it returns; the SDK's show() returns while the ad is
	 * still on screen.
	 */
	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (adListener != null) {
			adListener.onAdClosed();
		}
	}
}
