/*
 * Drives publishFeed, getFriends, postPhoto, getScores and getMyScore through the host and checks
 * both Unity's answers and what GraphStandIn recorded. Most tests log in first, and one checks the
 * answers given before any login.
 */
package com.fentalix.apps.main;

import static com.fentalix.apps.main.UnityStart.posted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

	private final UnityStart host = new UnityStart();

	@Before
	public void start() throws Exception {
		host.start();
	}

	@Test
	public void publishFeedPostsOnlyTheGivenPartsAndPrivacy() throws Exception {
		host.calls("loginWithFacebook");
		// The seven words fill publishFeed's arguments in order, and a null word passes a Java
		// null. The last int picks the privacy: 2 gives ALL_FRIENDS and 0 leaves privacy out.
		assertEquals(Arrays.asList("true", "true"), host.calls("publishFeed Hi \"Game\" null null null null 2",
				"publishFeed Hi null null null null null 0"));
		JSONObject post = posted("feed", 0);
		assertEquals("Hi", post.getString("message"));
		assertEquals("Game", post.getString("name"));
		assertEquals("{\"value\":\"ALL_FRIENDS\"}", post.getString("privacy"));
		assertEquals(4, post.length());
		assertFalse(posted("feed", 1).has("privacy"));
	}

	@Test
	public void cancelledFeedAndNoSessionAnswerFalse() throws Exception {
		// Without a session, both publishFeed and getFriends answer false.
		assertEquals(Arrays.asList("false", "false"), host.calls("publishFeed Hi null null null null null 0", "getFriends"));
		host.calls("loginWithFacebook");
		host.accept = false;
		// With a session, a refused feed dialog answers false as well.
		assertEquals(Arrays.asList("false"), host.calls("publishFeed Hi null null null null null 0"));
	}

	@Test
	public void getFriendsNamesThem() throws Exception {
		host.calls("loginWithFacebook");
		// The answer is the friend count followed by each friend's name, joined with #.
		assertEquals(Arrays.asList("Number of friends = 2#Bob Ray#Cy Dee"), host.calls("getFriends"));
	}

	@Test
	public void postPhotoUploadsTheScreenshotOrAnswersFalse() throws Exception {
		host.calls("loginWithFacebook");
		// With no Screenshot.png in the files dir, postPhoto answers false.
		assertEquals(Arrays.asList("false"), host.calls("postPhoto"));
		// The splash image is copied in as the Screenshot.png that postPhoto reads.
		Files.copy(Paths.get("src/main/res/drawable/splesh.png"), new File(host.main.getFilesDir(), "Screenshot.png").toPath());
		assertEquals(Arrays.asList("true"), host.calls("postPhoto"));
		assertEquals("Game Screen Shot", posted("photos", 0).getString("name"));
		host.accept = false;
		assertEquals(Arrays.asList("false"), host.calls("postPhoto"));
		// Only the accepted upload was recorded, so the refused one posted nothing.
		assertEquals(1, com.fentalix.standin.GraphStandIn.posted.get("photos").size());
	}

	@Test
	public void scoresListEveryScoreAndMine() throws Exception {
		host.calls("loginWithFacebook");
		// With no score posted yet, getScores answers just the count, 0.
		assertEquals(Arrays.asList("0"), host.calls("getScores"));
		host.calls("postScore 250 Hi");
		// getScores answers the count followed by name=score entries after #. getMyScore uses the
		// same layout with the count left empty.
		assertEquals(Arrays.asList("1#Ann Lee=250", "#Ann Lee=250"), host.calls("getScores", "getMyScore"));
	}
}
