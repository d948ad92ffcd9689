// Stand-in for the User Messaging Platform (not served here): the consent update always succeeds,
// no consent form is required, and ads may be requested.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation() {
			@Override
			public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
			                                     OnConsentInfoUpdateSuccessListener onSuccess,
			                                     OnConsentInfoUpdateFailureListener onFailure) {
				onSuccess.onConsentInfoUpdateSuccess();
			}

			@Override
			public boolean canRequestAds() {
				return true;
			}
		};
	}

	/** No form is required, so the listener is told at once that it was dismissed without error. */
	public static void loadAndShowConsentFormIfRequired(Activity activity,
	                                                    ConsentForm.OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
