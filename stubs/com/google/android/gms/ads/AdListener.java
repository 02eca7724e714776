// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): no ad event ever reaches it.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}
}
