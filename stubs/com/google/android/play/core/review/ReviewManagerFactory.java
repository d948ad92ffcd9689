// Stand-in for Play in-app review (not served here): there is no store on this device, so every
// review flow completes unsuccessful.
package com.google.android.play.core.review;

import android.content.Context;

import com.google.android.gms.tasks.Task;

public class ReviewManagerFactory {
	private ReviewManagerFactory() {
	}

	public static ReviewManager create(Context context) {
		return () -> new Task<>(null, new IllegalStateException("No store: the review flow is unavailable"));
	}
}
