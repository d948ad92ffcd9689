// Stand-in for the User Messaging Platform's form error (not served here); this stand-in never
// reports one.
package com.google.android.ump;

public class FormError {
	private FormError() {
	}
}
