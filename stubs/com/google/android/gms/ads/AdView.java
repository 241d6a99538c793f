// Stand-in for the ads SDK's AdView, which no registry here serves: a banner-size view that
// requests and shows no ad. Only the members that AdmobBannerManager calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Extends View, while the SDK's AdView is a ViewGroup that hosts the loaded ad's views.
 */
public class AdView extends View {

	private AdSize adSize;
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
		requestLayout();
	}

	/**
	 * The id is kept and never read, and can be set again; the SDK uses it to request ads and
	 * allows setting it only once.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Asks no server: the banner stays empty. */
	public void loadAd(AdRequest adRequest) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no size set, the stub measures as a plain View.
		if (adSize == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
				resolveSize((int) (adSize.height * density), heightMeasureSpec));
	}
}
