// Stand-in for the ad SDK's banner view: the ad service is not rebuilt here; it shows nothing, reaches no network
// and only logs each load, so that a run can see the banner load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "banner " + adUnitId + " loaded");
	}
}
