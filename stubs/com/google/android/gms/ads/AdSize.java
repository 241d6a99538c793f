// Stand-in for the ads SDK's AdSize, which no registry here serves: only the standard banner
// that AdmobBannerManager asks for, in dp.
package com.google.android.gms.ads;

public final class AdSize {

	/**
	 * Only BANNER exists here, while the SDK also defines other standard sizes such as
	 * LARGE_BANNER.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
