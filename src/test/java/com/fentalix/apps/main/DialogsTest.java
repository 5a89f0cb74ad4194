/*
 * Checks the dialog flows after a login made in setup: the wall post, the friend picker and the
 * invite. Each flow runs once accepted and once refused by flipping host.accept, and the test
 * checks what GraphStandIn recorded.
 */
package com.fentalix.apps.main;

import static com.fentalix.apps.main.UnityStart.posted;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private final UnityStart host = new UnityStart();

	@Before
	public void login() throws Exception {
		host.start();
		host.calls("loginWithFacebook");
	}

	@Test
	public void postToWallPostsOrIsCancelled() throws Exception {
		assertEquals(Arrays.asList("true"), host.calls("postToWall"));
		host.accept = false;
		assertEquals(Arrays.asList("false"), host.calls("postToWall"));
		// Only the accepted call reached the feed, so the refused one posted nothing.
		assertEquals(1, com.fentalix.standin.GraphStandIn.posted.get("feed").size());
	}

	@Test
	public void pickedFriendsGetAPostOrARequest() throws Exception {
		// No friend names follow the argument, so every listed friend is ticked; the feed post
		// then goes to 3 while the request suggests 2,3.
		assertEquals(Arrays.asList("true", "true"), host.calls("pickFriends 1", "pickFriends 2"));
		assertEquals("Trying to post on wall", posted("feed", 0).getString("message"));
		assertEquals("3", posted("feed", 0).getString("to"));
		assertEquals("2,3", posted("apprequests", 0).getString("suggestions"));
		assertEquals("https://www.google.co.in/", posted("apprequests", 0).getString("link"));
		host.accept = false; // a cancelled picker neither posts nor invites
		// These calls send no message at all, unlike a refused postToWall, which answers false.
		assertEquals(0, host.calls("pickFriends 1", "pickFriends 2").size());
	}

	@Test
	public void inviteFriendsSendsTheRequestOrIsCancelled() throws Exception {
		// The quotes keep both words as one String argument.
		assertEquals(Arrays.asList("true"), host.calls("inviteFriends \"Join me\""));
		assertEquals("Join me", posted("apprequests", 0).getString("message"));
		host.accept = false;
		assertEquals(Arrays.asList("false"), host.calls("inviteFriends Hi"));
	}
}
