/*
 * Every call, from loading and showing to the lifecycle hooks, returns at once without effect, and
 * the context is ignored.
 */
package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK's interstitial, an outside service that is not part of this
 * project. It has only the members the app calls, and it shows no ads.
 */
public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void showAd() {
	}

	public void loadAd() {
	}

	public void onBackPressed() {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
