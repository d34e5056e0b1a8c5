/*
 * Lets the app's ad calls compile and run in tests: every method has an empty body, and each enum
 * holds only the constants the app names.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

/**
 * Stand-in for the MobileCore ad SDK, an outside service that is not part of this project. It has
 * only the members the app calls, and it shows no ads.
 */
public class MobileCore {

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		INTERSTITIAL
	}

	public enum AD_UNIT_SHOW_TRIGGER {
		APP_START, BUTTON_CLICK
	}

	/**
	 * Told when an interstitial closes. The stand-in shows none, so it is never called.
	 */
	public interface CallbackResponse {
		void onConfirmation(int type);
	}

	public static void init(Activity activity, String developerHash, LOG_TYPE logType, AD_UNITS... adUnits) {
	}

	public static void showInterstitial(Activity activity, AD_UNIT_SHOW_TRIGGER trigger, CallbackResponse callback) {
	}

	public static void refreshOffers() {
	}
}
