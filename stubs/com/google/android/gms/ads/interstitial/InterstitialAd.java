// Stand-in for the AdMob SDK's interstitial ad (not served here): every load fails through the
// callback, so no interstitial is ever shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
	public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
		callback.onAdFailedToLoad(new LoadAdError("No fill: no ad is served by this stand-in"));
	}

	public abstract void show(Activity activity);
}
