// Stand-in for the ads SDK's AdRequest, which no registry here serves: an empty request, built
// the way AdmobBannerManager builds it.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public AdRequest build() {
			// Gives an empty object; the SDK's request holds targeting settings set through its
			// builder.
			return new AdRequest();
		}
	}
}
