/*
 * Holds the ad unit IDs that BgColor passes to its banner and interstitial requests.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

public class Constants {

	public static final String ad_mob_banner = "YOUR_BANNER_AD_UNIT_ID";
	public static final String ad_mob_interstitial = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	private Constants() {
		// hide constructor
	}
}
