package com.fentalix.apps.main;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity.exit(): turns ads on, shows one ad and stops itself.
 */
public class BGAdsService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AdsManager adsManager = AdsManager.getInstance(this);
		adsManager.startAds();
		adsManager.showAds();
		// The work is done inside the start command; START_NOT_STICKY keeps a killed process from
		// recreating the service.
		stopSelf();
		return START_NOT_STICKY;
	}
}
