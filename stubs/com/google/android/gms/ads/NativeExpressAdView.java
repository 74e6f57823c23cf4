/*
 * Stand-in for the ad SDK's NativeExpressAdView, the banner in the layouts: the ad service is not
 * rebuilt here, so it is an empty view and loadAd never fills it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here; the SDK's ad view is a ViewGroup.
 */
public class NativeExpressAdView extends View {
	public NativeExpressAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}
}
