/*
 * init ignores all four arguments and returns without effect.
 */
package com.startapp.android.publish;

import android.app.Activity;

/**
 * Stand-in for the StartApp ad SDK's entry point, an outside service that is not part of this
 * project. Initialising it does nothing.
 */
public class StartAppSDK {

	public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
	}
}
