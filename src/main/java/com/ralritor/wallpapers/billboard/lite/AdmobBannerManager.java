/*
 * Builds one banner-size ad view for the given ad unit and starts loading its ad at once, so
 * callers get a view that fills in when the ad arrives. Its layout params centre it both ways, but
 * only when its parent is a RelativeLayout.
 */
package com.ralritor.wallpapers.billboard.lite;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBannerManager 
{
	private AdView bannerView;
	
	public AdmobBannerManager(Context context, String adUnitId)
	{
		 AdRequest adRequest = new AdRequest.Builder().build();		 
		 bannerView = new AdView(context);
		 bannerView.setAdSize(AdSize.BANNER);
		 bannerView.setAdUnitId(adUnitId);
		    
		 RelativeLayout.LayoutParams  rlp = new RelativeLayout.LayoutParams (
				 RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		 rlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);  
		 rlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); 
		     
		 bannerView.setLayoutParams(rlp);
		 bannerView.loadAd(adRequest);	
	}
	
	public AdView getBannerView()
	{
		return bannerView;
	}
}
