package com.fentalix.apps.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.fentalix.standin.GraphStandIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start: does the Unity host's part for MainActivity under Robolectric. It starts
 * MainActivity, calls setResultDelegate, then calls the MainActivity method named on each line of
 * the calls file (-Dcalls=FILE) with that line's arguments, as AndroidJavaObject.Call does: ints,
 * booleans, strings ("quoted" when they hold spaces), null, and a comma list for a String[].
 * Words beyond the method's arguments name the friends to pick in PickFriendsActivity (all when
 * none). It runs the activities started for result, answers the dialogs as the person would
 * (through the stand-in of Facebook's servers) and hands the results back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

	ActivityController<MainActivity> controller;
	MainActivity main;
	/** The request code of each activity that MainActivity started for result. */
	final List<Integer> requestCodes = new ArrayList<Integer>();
	/** Whether the person accepts the dialogs: login, feed, requests, photo upload and picker. */
	boolean accept = true;
	/**
	 * Friends to pick in the current call; null picks every friend listed.
	 */
	private List<String> pick;
	/**
	 * Dialogs already handled, so each is clicked at most once even while it stays shown.
	 */
	private final Set<Dialog> answered = new HashSet<Dialog>();

	@Test
	public void run() throws Exception {
		start();
		if (System.getProperty("screenshot") != null) { // the game's screenshot, as Unity saves it
			Files.copy(Paths.get(System.getProperty("screenshot")), Paths.get(main.getFilesDir().getPath(), "Screenshot.png"));
		}
		// Blank lines are skipped; each other line is one call, printed with its return value when
		// that is not null.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (!line.trim().isEmpty()) {
				System.out.println("> " + line);
				Object value = line(line);
				if (value != null) {
					System.out.println("returned " + value);
				}
			}
		}
	}

	MainActivity start() throws Exception {
		// Reloads GraphStandIn's data, so each run starts from the same server state.
		GraphStandIn.install(System.getProperty("graph", "stubs/test/graph.json"));
		UnityPlayer.messages.clear();
		Session.setActiveSession(null);
		PickFriendsActivity.selectedUsers = null;
		// Singletons that outlive a test under Robolectric, with the activities of earlier tests.
		for (Object[] singleton : new Object[][] {{AdsManager.class, "instance"},
				{LocalBroadcastManager.class, "mInstance"}, {Session.class, "staticContext"}}) {
			// Reflection, as the fields are private; the names must match those declared in each
			// class.
			Field field = ((Class<?>) singleton[0]).getDeclaredField((String) singleton[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// setup runs create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Done as the Unity host does, so answers reach UnityPlayer.messages.
		main.setResultDelegate("FacebookManager", "OnFacebookResult");
		return main;
	}

	/** Calls a line each and gives the messages that came back. */
	List<String> calls(String... lines) throws Exception {
		// Cleared first, so the list holds only these lines' answers; it is the live list, so the
		// next calls clears it too.
		UnityPlayer.messages.clear();
		for (String line : lines) {
			line(line);
		}
		return UnityPlayer.messages;
	}

	/** Calls the method named first on the line with the words after it. */
	Object line(String line) throws Exception {
		List<String> words = new ArrayList<String>();
		// A word is a quoted run with its quotes kept, or a run of non-spaces; e.g. inviteFriends
		// "Join me" gives two words. An empty line has no word 0 and throws.
		Matcher word = Pattern.compile("\"[^\"]*\"|\\S+").matcher(line);
		while (word.find()) {
			words.add(word.group());
		}
		return call(words.get(0), words.subList(1, words.size()).toArray(new String[0]));
	}

	static JSONObject posted(String edge, int index) {
		return GraphStandIn.posted.get(edge).get(index);
	}

	/** Calls the MainActivity method of that name, then lets all that it started run. */
	Object call(String name, String... words) throws Exception {
		// Tries first the overload that takes every word; the words an overload leaves over become
		// friend names.
		for (int extra = 0; extra <= words.length; extra++) {
			for (Method method : MainActivity.class.getMethods()) {
				Class<?>[] types = method.getParameterTypes();
				// getMethods holds only public methods, inherited ones included.
				if (method.getName().equals(name) && types.length == words.length - extra) {
					Object[] args = new Object[types.length];
					try {
						for (int i = 0; i < types.length; i++) {
							args[i] = argument(words[i], types[i]);
						}
					} catch (IllegalArgumentException notThisOne) {
						continue;
					}
					pick = null;
					if (extra > 0) {
						pick = new ArrayList<String>();
						// The leftover words, quotes stripped, are the names of the friends to
						// pick.
						for (String friend : Arrays.copyOfRange(words, types.length, words.length)) {
							pick.add(friend.replace("\"", ""));
						}
					}
					Object value = method.invoke(main, args);
					// Settles before returning, so the answers are in messages by the time call
					// returns.
					settle(null);
					return value;
				}
			}
		}
		// No overload of that name takes these words.
		throw new NoSuchMethodException(name);
	}

	private static Object argument(String word, Class<?> type) {
		boolean quoted = word.startsWith("\"");
		// null is passed as is, whatever the type.
		if ("null".equals(word)) {
			return null;
		} else if (type == int.class) {
			// Integer.valueOf throws NumberFormatException, an IllegalArgumentException, so a word
			// that is not a number rules the overload out.
			return Integer.valueOf(word);
		} else if (type == boolean.class && word.matches("true|false")) {
			return Boolean.valueOf(word);
		} else if (type == String.class && (quoted || !word.contains(","))) {
			return word.replace("\"", "");
		} else if (type == String[].class && !quoted) {
			return word.split(",");
		}
		throw new IllegalArgumentException(word);
	}

	/**
	 * Runs the main looper until nothing is left to do: no background request or progress dialog,
	 * no dialog to answer, no activity started for result (or, given one, until it finishes).
	 */
	void settle(Activity until) throws Exception {
		ThreadPoolExecutor executor = (ThreadPoolExecutor) Settings.getExecutor();
		// Stops after 10 quiet turns in a row, or after 1000 turns at most, about 10 s of sleeps.
		for (int quiet = 0, turns = 0; quiet < 10 && turns < 1000; turns++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The non-short-circuit | makes answerDialogs and the activity step run on every turn,
			// even while the executor is busy.
			boolean busy = executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()
					| answerDialogs() | (until == null ? runStartedActivity() : pickFriends(until));
			// While the given activity has not finished, no turn counts as quiet.
			quiet = busy || (until != null && !until.isFinishing()) ? 0 : quiet + 1;
			// Gives requests on the SDK's executor time to finish.
			Thread.sleep(10);
		}
	}

	private boolean answerDialogs() throws Exception {
		boolean any = false;
		// A copy, since answering a dialog can show another.
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			// A progress dialog is never clicked; while it shows, the turn counts as busy.
			if (dialog instanceof ProgressDialog) {
				any |= dialog.isShowing(); // a request still on its way
			}
			// add returns false for a dialog seen before, so each is answered once.
			if (!dialog.isShowing() || !answered.add(dialog)) {
				continue;
			}
			if (dialog instanceof WebDialog) {
				// webView is a private field of WebDialog, so it is read by reflection.
				Field field = WebDialog.class.getDeclaredField("webView");
				field.setAccessible(true);
				WebView view = (WebView) field.get(dialog);
				ShadowWebView web = shadowOf(view);
				// Hands the client the redirect URL that GraphStandIn builds from the loaded page
				// and accept.
				web.getWebViewClient().shouldOverrideUrlLoading(view, GraphStandIn.page(web.getLastLoadedUrl(), accept));
				any = true;
			} else if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				((AlertDialog) dialog).getButton(accept ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
				any = true;
			}
		}
		return any;
	}

	/** Runs an activity that MainActivity started for result, and hands its result back. */
	private boolean runStartedActivity() throws Exception {
		// One activity per turn; later turns of settle pick up any next one.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		if (started == null) {
			return false;
		}
		requestCodes.add(started.requestCode);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent);
		// getCallingPackage then gives main's package, as it would for a real
		// startActivityForResult.
		shadowOf(controller.get()).setCallingPackage(main.getPackageName());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Activity activity = controller.setup().get();
		// Recurses, running the looper with this activity as target until it finishes.
		settle(activity);
		// Hands the result code and data to main with the intent it was started with.
		shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		return true;
	}

	/** In the friend picker, once the friends are listed, picks them and presses Done (or Back). */
	private boolean pickFriends(Activity activity) {
		ListView list = (ListView) activity.findViewById(com.facebook.android.R.id.com_facebook_picker_list_view);
		// Waits until the list is filled; a finishing activity has already been answered.
		if (list == null || list.getCount() == 0 || activity.isFinishing()) {
			return false;
		} else if (!accept) {
			// Back finishes with no result set, so the caller gets RESULT_CANCELED.
			activity.onBackPressed();
			return true;
		}
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Only GraphUser rows are clicked; with pick null every one is.
			if (item instanceof GraphUser && (pick == null || pick.contains(((GraphUser) item).getName()))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
			}
		}
		activity.findViewById(com.facebook.android.R.id.com_facebook_picker_done_button).performClick();
		return true;
	}
}
