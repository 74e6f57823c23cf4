/*
 * Stand-in for the ad SDK's AdListener: the callbacks of an ad. As no ad is ever loaded, no ad
 * closes and onAdClosed is never called by the stand-ins.
 */
package com.google.android.gms.ads;

/**
 * Only onAdClosed exists here; the SDK class also has load, failure and open callbacks.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
