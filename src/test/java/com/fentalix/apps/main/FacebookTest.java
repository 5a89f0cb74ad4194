/*
 * Covers the session and the Graph calls that need no dialog beyond login: login and logout, the
 * profile, a score post gated on publish_actions, posting without UI, the like and the friends
 * request. Each test starts from a fresh MainActivity and compares the messages sent to Unity, in
 * order, with the expected list.
 */
package com.fentalix.apps.main;

import static com.fentalix.apps.main.UnityStart.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fentalix.standin.GraphStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	private final UnityStart host = new UnityStart();

	@Before
	public void start() throws Exception {
		host.start();
	}

	@Test
	public void loginOpensTheSessionAndLogoutClosesIt() throws Exception {
		assertEquals(Arrays.asList("true", "true"), host.calls("loginWithFacebook", "isLoginWithFacebook"));
		// onClickLogout sends no message of its own, so the single false comes from
		// isLoginWithFacebook.
		assertEquals(Arrays.asList("false"), host.calls("onClickLogout", "isLoginWithFacebook"));
	}

	@Test
	public void cancelledLoginSendsNothing() throws Exception {
		host.accept = false;
		// The single false again comes from isLoginWithFacebook, because the refused login
		// answered nothing.
		assertEquals(Arrays.asList("false"), host.calls("loginWithFacebook", "isLoginWithFacebook"));
	}

	@Test
	public void userProfileFailsBeforeLogin() throws Exception {
		// Before login the profile answer is false; after it, three fields are joined with #.
		assertEquals(Arrays.asList("false", "true", "Ann#Lee#annlee"),
				host.calls("getUserProfile", "loginWithFacebook", "getUserProfile"));
	}

	@Test
	public void postScoreAsksForPublishActionsFirst() throws Exception {
		host.calls("loginWithFacebook");
		host.accept = false; // publish_actions refused: "false" alone
		assertEquals(Arrays.asList("false"), host.calls("postScore 250 Hi"));
		assertTrue(!GraphStandIn.posted.containsKey("scores"));
		host.accept = true; // once granted, the score and the wall post follow with one answer
		assertEquals(Arrays.asList("false", "true"), host.calls("postScore 250 Hi"));
		// Three activities were started for result over the test, and the last two, one for each
		// postScore call, used request code 100.
		assertEquals(Arrays.asList(64206, 100, 100), host.requestCodes);
		// The score on the line is posted as an int, and the feed message is built around the same
		// number.
		assertEquals(250, posted("scores", 0).getInt("score"));
		assertEquals("I have scored 250. Can u beat me?", posted("feed", 0).getString("message"));
	}

	@Test
	public void postWithoutUiPostsAndFailsAfterLogout() throws Exception {
		host.calls("loginWithFacebook");
		assertEquals(Arrays.asList("true"), host.calls("postWithoutUi Hello"));
		assertEquals("Hello", posted("feed", 0).getString("message"));
		// After logout the same post answers false.
		assertEquals(Arrays.asList("false"), host.calls("onClickLogout", "postWithoutUi Hello"));
	}

	@Test
	public void likeAndFriendsSendNoMessage() throws Exception {
		host.calls("loginWithFacebook");
		// Neither call sends a message back, so their effects show only in what GraphStandIn
		// recorded.
		assertEquals(0, host.calls("likeOnFb", "getFriends1").size());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.game&hl=en",
				posted("og.likes", 0).getString("object"));
		assertTrue(GraphStandIn.asked.contains("GET me/friends"));
	}
}
