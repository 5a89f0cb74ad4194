package com.fentalix.apps.main;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.fentalix.unityfbsdk.R;

/**
 * The splash shown full screen over the game as it starts. It takes itself away after
 * SHOW_MILLIS.
 */
public class Splesh {

	static final long SHOW_MILLIS = 3000;

	public void onCreate(Activity activity) {
		final ImageView splash = new ImageView(activity);
		splash.setImageResource(R.drawable.splesh);
		splash.setScaleType(ImageView.ScaleType.FIT_XY);
		// addContentView adds on top of the content already set, so the image covers the game.
		activity.addContentView(splash, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// A Handler made here posts to the calling thread's looper, so onCreate must run on the UI
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((ViewGroup) splash.getParent()).removeView(splash);
			}
		}, SHOW_MILLIS);
	}
}
