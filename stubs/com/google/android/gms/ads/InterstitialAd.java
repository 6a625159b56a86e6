// Stand-in for the ad SDK's interstitial: the ad service is not rebuilt here; it shows nothing, reaches no network
// and only logs each load and show, so that a run can see when the interstitial would appear.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	private String adUnitId;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		Log.i("InterstitialAd", "interstitial " + adUnitId + " loaded");
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		Log.i("InterstitialAd", "interstitial " + adUnitId + " shown");
	}
}
