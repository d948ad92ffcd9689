// Stand-in for androidx.core's ViewCompat (served only as an AAR that can't be linked here): hands
// on to the platform's View.generateViewId().
package androidx.core.view;

import android.view.View;

public class ViewCompat {
	private ViewCompat() {
	}

	public static int generateViewId() {
		return View.generateViewId();
	}
}
