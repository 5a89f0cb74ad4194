/*
 * Checks what MainActivity sets up on start and how it reacts to the lifecycle: the splash and the
 * hidden views, the +1 button driven by Unity calls and by the stored URL, the result delegate
 * that gates messages to Unity, the exit path, and when ads show. Each test starts MainActivity
 * through UnityStart, then drives its controller or calls its methods by name.
 */
package com.fentalix.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentalix.unityfbsdk.R;
import com.google.android.gms.plus.PlusOneButton;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final UnityStart host = new UnityStart();

	@Test
	public void startShowsSplashThenHiddenAdsViewAndPlusOneButton() throws Exception {
		MainActivity main = host.start();
		ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
		// Child 0 is the splash image, and child 1 starts hidden.
		assertTrue(content.getChildAt(0) instanceof ImageView);
		assertEquals(View.GONE, content.getChildAt(1).getVisibility());
		PlusOneButton button = (PlusOneButton) main.findViewById(R.id.plus_one_button);
		assertEquals(View.GONE, button.getVisibility());

		// Advancing the clock by SHOW_MILLIS runs the splash's delayed removal, which leaves two
		// children, so there were three before.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Splesh.SHOW_MILLIS));
		assertEquals(2, content.getChildCount());
	}

	@Test
	public void plusOneButtonShowsMovesAndTakesTheUrlOnResume() throws Exception {
		MainActivity main = host.start();
		PlusOneButton button = (PlusOneButton) main.findViewById(R.id.plus_one_button);
		// Before any URL is stored, getURLForPlus1 answers an empty string, and the button was
		// initialized with the same value.
		assertEquals("", host.call("getURLForPlus1"));
		assertEquals("", button.url);

		host.call("showGooglePlusButton", "true");
		assertEquals(View.VISIBLE, button.getVisibility());
		// SetMargins takes four strings; the first two become the left and top margins of the
		// button's FrameLayout params.
		host.call("SetMargins", "10", "20", "0", "0");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		host.call("showGooglePlusButton", "false");
		assertEquals(View.GONE, button.getVisibility());

		// The URL is stored under the key URLForPlus1 in the preferences named after the package,
		// and it reaches the button only when the activity resumes.
		main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("URLForPlus1", "https://example.com/game").commit();
		host.controller.pause().resume();
		assertEquals("https://example.com/game", button.url);
	}

	@Test
	public void answersReachUnityOnlyAfterSetResultDelegate() throws Exception {
		// With a null delegate, no message reaches UnityPlayer.
		host.start().setResultDelegate(null, null);
		host.call("isLoginWithFacebook");
		assertTrue(UnityPlayer.messages.isEmpty());

		host.main.setResultDelegate("FacebookManager", "OnFacebookResult");
		host.call("isLoginWithFacebook");
		// Once a delegate object and method are set, the same call's answer arrives.
		assertEquals("false", UnityPlayer.messages.get(0));
	}

	@Test
	public void exitStartsTheAdsServiceAndFinishes() throws Exception {
		host.start();
		host.call("exit");
		// exit starts BGAdsService by name and then finishes the activity.
		assertEquals(BGAdsService.class.getName(),
				shadowOf(host.main.getApplication()).getNextStartedService().getComponent().getClassName());
		assertTrue(host.main.isFinishing());
	}

	@Test
	public void adsShowOnPauseNotOnceStoppedAndFromTheService() throws Exception {
		host.start();
		host.controller.pause();
		// Pausing shows an ad, so ads are on after start.
		assertEquals("Ad", ShadowToast.getTextOfLatestToast());

		host.controller.stop().destroy();
		ShadowToast.reset();
		// After stop and destroy, showAds shows nothing: ads were turned off, but the singleton
		// kept its state.
		AdsManager.getInstance(host.main).showAds();
		assertNull(ShadowToast.getLatestToast());

		// The service turns ads back on before showing one, so an ad appears even after they were
		// stopped.
		Robolectric.buildService(BGAdsService.class).startCommand(0, 1);
		assertEquals("Ad", ShadowToast.getTextOfLatestToast());
	}
}
