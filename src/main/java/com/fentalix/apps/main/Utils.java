/*
 * Writes verbose log lines under one shared tag, UnityFBSDK.
 */
package com.fentalix.apps.main;

import android.util.Log;

public class Utils {

	private static final String TAG = "UnityFBSDK";

	public static void logV(String message) {
		Log.v(TAG, message);
	}
}
