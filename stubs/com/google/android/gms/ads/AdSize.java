// Stand-in for Google Mobile Ads (an ad service is not rebuilt here): the banner size alone.
package com.google.android.gms.ads;

public class AdSize {
	/**
	 * Holds no size, unlike the library's BANNER (320 by 50 dp).
	 */
	public static final AdSize BANNER = new AdSize();
}
