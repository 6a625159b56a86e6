// Stand-in for the ad SDK's AdSize: the ad service is not rebuilt here, this only lets Jugar's ad code run.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
