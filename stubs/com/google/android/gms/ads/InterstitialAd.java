/*
 * Stand-in for the ad SDK's full-screen InterstitialAd: the ad service is not rebuilt here, so no
 * ad is ever loaded, isLoaded() is false, and every caller takes its no-ad branch.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * The listener is dropped here, so none of its callbacks ever fire.
	 */
	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
