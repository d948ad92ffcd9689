// Stand-in for Play in-app review's review info (not served here); never handed out here.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
