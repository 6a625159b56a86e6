// Stand-in for the ad SDK's AdRequest: the ad service is not rebuilt here, this only lets Jugar's ad code run.
package com.google.android.gms.ads;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
