/*
 * Wraps MobileCore interstitials in static calls. initAds initialises the SDK once and records
 * success in initialized. Each show and refresh call checks that flag, so they do nothing until an
 * init has succeeded.
 */
package com.ixridex.freevideodownloader.ads;

import android.app.Activity;

import com.ironsource.mobilcore.MobileCore;

public class AdManager {
	public static boolean initialized = false;

	public static void initAds(final Activity homepageActivity) {
		try {
			if (!initialized) {
				MobileCore.init(homepageActivity, "YOUR_MOBILECORE_DEVELOPER_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
				initialized = true;
			}
		} catch (Throwable e) {
			// A failed init leaves the flag false, so a later initAds call tries again.
			initialized = false;
		}
	}

	public static void showAppStartAd(final Activity activity) {
		if (initialized && activity!= null) {
			MobileCore.showInterstitial(activity, MobileCore.AD_UNIT_SHOW_TRIGGER.APP_START, null);
		}
	}
	
	
	public static void showInterstitial(final Activity activity, MobileCore.AD_UNIT_SHOW_TRIGGER trigger) {
		if (initialized && activity!= null) {
			MobileCore.showInterstitial(activity, trigger, null);
		}
	}
	
	
	public static void refreshOffers() {
		if (initialized) {
			MobileCore.refreshOffers();
		}
	}
}
