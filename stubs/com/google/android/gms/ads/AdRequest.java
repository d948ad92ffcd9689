// Stand-in for the AdMob SDK's ad request (not served here): carries nothing, since no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
