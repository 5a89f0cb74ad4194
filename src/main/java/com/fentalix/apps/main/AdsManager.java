package com.fentalix.apps.main;

import android.content.Context;
import android.widget.Toast;

import com.fentalix.unityfbsdk.R;

/**
 * One per process. No ad network is named, so an ad is a plain stand-in: a Toast.
 */
public class AdsManager {

	private static AdsManager instance;

	private final Context context;
	private boolean adsOn;
	private boolean inBackground;

	private AdsManager(Context context) {
		this.context = context;
	}

	public static synchronized AdsManager getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the one instance never holds an activity that has
			// gone.
			instance = new AdsManager(context.getApplicationContext());
		}
		return instance;
	}

	public void startAds() {
		adsOn = true;
	}

	public void stopAds() {
		adsOn = false;
	}

	public void isInBackground(boolean inBackground) {
		this.inBackground = inBackground;
		Utils.logV("ads inBackground = " + inBackground);
	}

	/**
	 * Shows one ad while ads are on.
	 */
	public void showAds() {
		// adsOn starts false, so nothing shows before startAds or after stopAds.
		if (adsOn) {
			Toast.makeText(context, R.string.ad_text, Toast.LENGTH_SHORT).show();
		}
	}
}
