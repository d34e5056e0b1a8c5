/*
 * Sets the low-profile system UI flag on the given activity's decor view when run; it holds a
 * reference to the activity until then.
 */
package com.ixridex.freevideodownloader.utils;

import android.app.Activity;
import android.view.View;

/**
 * Dims the system bars of the activity (low profile). MainActivity posts it below KITKAT.
 */
public class HideRunnable implements Runnable {

	private final Activity activity;

	public HideRunnable(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Replaces the decor view's other system UI visibility flags with this one.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
	}
}
