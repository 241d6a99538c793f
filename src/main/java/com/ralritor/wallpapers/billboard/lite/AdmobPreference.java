/*
 * A preference entry whose whole row is an ad banner rather than a title and summary. Each
 * constructor builds the banner at once through AdmobBannerManager, and onCreateView hands that
 * same view to the preference list.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

public class AdmobPreference extends Preference {

	AdView bannerView;
	
	public AdmobPreference(Context context) {
		super(context, null);	
		loadBanner(context);
	}
	 
	public AdmobPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadBanner(context);
	}
	
	public void loadBanner(Context context)
	{
		   AdmobBannerManager admobBannerManager = new AdmobBannerManager(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		   this.bannerView = admobBannerManager.getBannerView();
	}
	
	@Override
	protected View onCreateView(ViewGroup parent)
	{
		return this.bannerView;
	}

}
