/*
 * Hosts the Unity player and connects game calls to Facebook, ads and a Google +1 button. Work
 * starts in two places: public methods the game calls, which often post their work to the UI
 * thread with runOnUiThread, and Facebook SDK callbacks. Results go back to the game through
 * sendMessage as "true", "false" or '#'-separated text, to the receiver set by setResultDelegate,
 * so that must be called first or results are dropped. One Facebook session is restored or created
 * in onCreate, saved in onSaveInstanceState, and tied to statusCallback from onStart to onStop.
 * Friend picking and publish-permission requests finish in onActivityResult, which uses actionCode
 * or the stored score to decide what runs next.
 */
package com.fentalix.apps.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.google.android.gms.plus.PlusOneButton;
import com.fentalix.unityfbsdk.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.entities.Privacy.PrivacySettings;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.entities.Score;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Passed to PlusOneButton.initialize in onResume as the request code for the +1 activity.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 0; 
	

	private UiLifecycleHelper uiHelper;
	/**
	 * The one listener shared by session opening, restoring and the onStart/onStop registration,
	 * so every session state change is reported the same way.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Set in onCreate to this activity and never cleared, so it keeps pointing to the last created
	 * instance.
	 */
	public static Context ctx;
	private PlusOneButton mPlusOneButton;

	/**
	 * Filled only by a successful getUserProfile; stays null until then.
	 */
	String currentUserId;

	/**
	 * Request codes that onActivityResult uses to tell a publish-permission grant apart from a
	 * friend-picker result.
	 */
	private static final int REAUTH_ACTIVITY_CODE = 100;
	private static final int PICK_FRIENDS_ACTIVITY_CODE = 101;
	/**
	 * The one permission postScore needs; request4Permission checks that the session holds all of
	 * it.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");

	/**
	 * Stored by postScore so the same values can be posted again when the permission request
	 * returns with RESULT_OK.
	 */
	int score2PostOnFB;
	String scoreChallengeString;

	/**
	 * Values for actionCode: pickFriends stores its argument, and after the picker returns, 1
	 * posts to the wall and 2 sends invites.
	 */
	int postToFriendCode = 1;
	int inviteFriendCode = 2;

	/**
	 * Any value other than 1 or 2, including this starting 0, means picked friends are read but
	 * nothing is done with them.
	 */
	int actionCode = 0;

	/**
	 * Name of the Unity object and method that receive results; both stay null until
	 * setResultDelegate, and sendMessage does nothing while either is null.
	 */
	private String _callbackObject = null;
	private String _callbackMethod = null;
	/**
	 * Holds the app-request dialog from showDialogWithoutNotificationBar so its completion
	 * listener can dismiss it; cleared after completion.
	 */
	private WebDialog dialog;
	/**
	 * Holds only the latest dialog from showDialog, and hideDialog dismisses only that one.
	 */
	private ProgressDialog mProgress;
	/**
	 * Obtained in onResume, so uploadPhoto, publishFeed and getFriends depend on onResume having
	 * run first.
	 */
	private SimpleFacebook mSimpleFacebook;


	/**
	 * The two plain result strings sent to Unity for success and failure.
	 */
	String trueString = "true";
	String falseString= "false";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new Splesh().onCreate(this);
		addAdsView();

		AdsManager.getInstance(this).startAds();
		ctx = this;
		// The helper needs the same callback and its own onCreate before the session is restored,
		// so lifecycle forwarding works from the first call.
		uiHelper = new UiLifecycleHelper(this, statusCallback);
		uiHelper.onCreate(savedInstanceState);
		Utils.logV("onCreate uiHelper = " + uiHelper);
		// Runs after uiHelper exists so a restored session reports through the same
		// statusCallback.
		onCreateRestoreSession(savedInstanceState);

		// Added after the ads frame, so its frame is placed above it in the activity's content.
		addGooglePlusButton();

	}

	/**
	 * Inflates activity_main into a full-screen frame laid over Unity's content. The frame and the
	 * inflated view are both GONE and not focusable, so they neither draw nor take input from the
	 * game.
	 */
	private void addAdsView() {
		LayoutInflater mInflater = UnityPlayer.currentActivity
				.getLayoutInflater();

		View mView = mInflater.inflate(R.layout.activity_main, null);
		mView.setVisibility(View.GONE);
		mView.setFocusable(false);
		mView.setFocusableInTouchMode(false);
		FrameLayout frameLayout = new FrameLayout(this);

		UnityPlayer.currentActivity
				.addContentView(frameLayout, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		frameLayout.setFocusable(false);
		frameLayout.setFocusableInTouchMode(false);
		frameLayout.setVisibility(View.GONE);
		frameLayout.addView(mView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.NO_GRAVITY));

		Utils.logV("1addAdsView = " + mView);

	 
	}

	/**
	 * Adds a full-screen, visible, focusable frame holding the google_plus layout. findViewById
	 * can find the +1 button only because that layout is now part of the activity's content. The
	 * button starts hidden until showGooglePlusButton(true).
	 */
	private void addGooglePlusButton() {
		LayoutInflater mInflater = UnityPlayer.currentActivity
				.getLayoutInflater();
		View mView = mInflater.inflate(R.layout.google_plus, null);
		FrameLayout frameLayout = new FrameLayout(this);
		UnityPlayer.currentActivity
				.addContentView(frameLayout, new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		frameLayout.setFocusable(true);
		frameLayout.setFocusableInTouchMode(true);
		frameLayout.setVisibility(View.VISIBLE);
		frameLayout.addView(mView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.NO_GRAVITY));
		Utils.logV( "2addAdsView = " + mView);

		mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		mPlusOneButton.setVisibility(View.GONE);
		Utils.logV( "mPlusOneButton = " + mPlusOneButton);
	}



	/**
	 * Visibility is changed on the UI thread because views may only be touched there. The null
	 * check covers a call made before addGooglePlusButton has run.
	 */
	public void showGooglePlusButton(final boolean b) { 
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mPlusOneButton != null) { 	
					if(b){
						mPlusOneButton.setVisibility(View.VISIBLE);
					}else{
						mPlusOneButton.setVisibility(View.GONE);
					} 
				}
			}
		});

	}

	 /**
	  * Replaces the button's layout with WRAP_CONTENT size and the given pixel margins, applied on
	  * the UI thread. With NO_GRAVITY the margins count from the top-left of the frame, so
	  * SetMargins(10, 20, 0, 0) puts the button 10 px from the left and 20 px from the top.
	  */
	 public void SetMargins(int left,int top,int right,int bottom){
	
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		params.setMargins(left, top, right, bottom); 
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() { 
			@Override
			public void run() {    
						mPlusOneButton.setLayoutParams(params);  
			}
		});
	 }
	 
	 /**
	  * Reads the +1 target URL from the private preferences file named after the package, under
	  * the key "URLForPlus1". It returns "" when the key is absent; onResume passes the result to
	  * the button.
	  */
	 public String getURLForPlus1(){
		 String s = "";
		 SharedPreferences mPref = UnityPlayer.currentActivity.getSharedPreferences(UnityPlayer.currentActivity.getPackageName(),Context.MODE_PRIVATE);
		 if(mPref.contains("URLForPlus1")){
			 s = mPref.getString("URLForPlus1", "");
		 }
		 System.out.println("getURLForPlus1 = " + s); 
		 return s;
	 }

	protected void onDestroy() {
		Utils.logV("onDestroy");
		// Ads are marked as in the background and stopped before the Facebook helper and the
		// activity shut down.
		AdsManager.getInstance(this).isInBackground(true);
		AdsManager.getInstance(this).stopAds();
		uiHelper.onDestroy();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	public void setResultDelegate(final String object, final String method) {
		Utils.logV("setResultDelegate");
		_callbackObject = object;
		_callbackMethod = method;
		return;
	}

	private void sendMessage(String message) {
		if (_callbackObject != null && _callbackMethod != null) {
			UnityPlayer.UnitySendMessage(_callbackObject, _callbackMethod,
					message);
		}
	}

	/**
	 * Acts only when no session is active. It first tries the saved state, then falls back to a
	 * new Session, and makes it active. If a cached token was loaded (CREATED_TOKEN_LOADED), it
	 * reopens that session for reading so a returning user is logged in without calling
	 * loginWithFacebook.
	 */
	public void onCreateRestoreSession(Bundle savedInstanceState) {

		Session session = Session.getActiveSession();
		Utils.logV("onCreateFBSettings session = " + session);
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(MainActivity.this, null,
						statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(MainActivity.this);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(MainActivity.this)
						.setCallback(statusCallback));
			}
		}
	}

	/**
	 * Registers the shared callback while the activity is visible; onStop removes it, so state
	 * changes are not delivered after the activity stops.
	 */
	public void onStart() {
		super.onStart();
		Utils.logV("onStart " + Session.getActiveSession());
		if (Session.getActiveSession() != null)
			Session.getActiveSession().addCallback(statusCallback);
	}

	public void onStop() {
		super.onStop();
		Utils.logV("onStop " + Session.getActiveSession());
		if (Session.getActiveSession() != null)
			Session.getActiveSession().removeCallback(statusCallback);
	}

	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both forwards are needed so pending login and permission requests can finish. Without
		// them the session never leaves its pending state. They come first, so a score posted
		// again below sees the granted permission.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(this, requestCode,
				resultCode, data);

		// The picker returns ids through PickFriendsActivity.selectedUsers; a null selection
		// leaves the id array null.
		if (requestCode == PICK_FRIENDS_ACTIVITY_CODE && resultCode == RESULT_OK) { 

			// Collect the ids of the friends picked in PickFriendsActivity.
			List<GraphUser> selection = PickFriendsActivity.selectedUsers;
			String[] selectedStringFriends = null;
			if (selection != null) {
				selectedStringFriends = new String[selection.size()];
				for (int i = 0; i < selection.size(); i++) {
					GraphUser user = selection.get(i);
					selectedStringFriends[i] = user.getId();
				}
			} 
			// actionCode was stored by pickFriends before the picker started.
			if(actionCode == postToFriendCode){
				postToWall(selectedStringFriends);
			}else if(actionCode == inviteFriendCode){
				inviteFriends(selectedStringFriends);
			} 
		}else if(requestCode == REAUTH_ACTIVITY_CODE && resultCode == RESULT_OK){
			// A granted publish permission retries the post with the values postScore stored.
			postScore(score2PostOnFB,scoreChallengeString);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the session here is what lets onCreateRestoreSession restore it after the
		// activity is recreated.
		super.onSaveInstanceState(outState);
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Answers through sendMessage rather than a return value: "true" only when an active session
	 * is open, "false" otherwise.
	 */
	public void isLoginWithFacebook() {
		Utils.logV("isLoginWithFacebook");
		Session session = Session.getActiveSession();
		Utils.logV("isLoginWithFacebook session = " + session);
		if (session != null && session.isOpened()) {
			Utils.logV("Login with fb");
			sendMessage(trueString);
			return;
		} 
		Utils.logV("not Login with fb");
		sendMessage(falseString);
		return; 
	}

	/**
	 * A session that exists but is neither open nor closed, such as a fresh one, is opened in
	 * place. Otherwise a new active session is opened with the login UI allowed. Success arrives
	 * later through SessionStatusCallback; no "false" is sent from here.
	 */
	public void loginWithFacebook() {
		Session session = Session.getActiveSession();
		Utils.logV("loginWithFacebook session = " + session);
		if (session != null && !session.isOpened() && !session.isClosed()) {
			Utils.logV("opening already existing session");
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback));
		} else {
			Utils.logV("opening new session");
			Session.openActiveSession(this, true, statusCallback);
		}

		return;
	}

	public void onClickLogout() {
		Session session = Session.getActiveSession();

		// Closing also clears the cached token, so the next onCreateRestoreSession does not find
		// CREATED_TOKEN_LOADED and reopen it.
		if (!session.isClosed()) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Posts a like on a fixed store-page object to me/og.likes. executeAndWait blocks the calling
	 * thread until the reply arrives, and the result is not reported to Unity.
	 */
	public void likeOnFb() {
		Bundle params = new Bundle(); 
		params.putString("object",
				"https://play.google.com/store/apps/details?id=com.example.game&hl=en");
		Request request = new Request(Session.getActiveSession(),
				"me/og.likes", params, HttpMethod.POST);
		request.executeAndWait();
	}

	/**
	 * Returns true only for an open session that already holds publish_actions. When the
	 * permission is missing it starts the request and returns false, so the caller reports failure
	 * now and the real retry comes from onActivityResult with REAUTH_ACTIVITY_CODE.
	 */
	private boolean request4Permission() {
		Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			if (!permissions.containsAll(PERMISSIONS)) {
				requestPublishPermissions(session);
				return false;
			}
			return true;
		} 
		return false;
	}

	void requestPublishPermissions(Session session) {
		if (session != null) {
			// The request code sends the permission result back to onActivityResult, and the
			// default audience is friends.
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this, PERMISSIONS)
					.setDefaultAudience(SessionDefaultAudience.FRIENDS)
					.setRequestCode(REAUTH_ACTIVITY_CODE);
			session.requestNewPublishPermissions(newPermissionsRequest);
		}
	}

	/**
	 * Shows a confirm dialog previewing the saved screenshot. Upload passes the same bitmap to
	 * uploadPhoto, Cancel sends "false", and closing the dialog any other way sends nothing.
	 */
	public void postPhoto() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						UnityPlayer.currentActivity);
				Utils.logV("builder = " + builder);
				final ImageView imageView = new ImageView(
						UnityPlayer.currentActivity);
				Utils.logV("imageView = " + imageView);
				final Bitmap bitmap = getScreenShot();
				Utils.logV("screen shot = " + bitmap);
				imageView.setImageBitmap(bitmap);

				builder.setPositiveButton("Upload",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								uploadPhoto(bitmap);
							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendMessage(falseString);
							}
						});

				builder.setView(imageView);
				builder.setTitle("Upload this photo ?");
				AlertDialog dialog = builder.create();
				Utils.logV("dialog = " + dialog);
				dialog.show();
			}
		});
	}

	/**
	 * Decodes Screenshot.png from the app's internal files directory. Any exception, such as a
	 * missing file, is printed and null is returned; BitmapFactory also yields null for data it
	 * cannot decode.
	 */
	public Bitmap getScreenShot() {
		Bitmap bitmap = null;
		try {

			File screenshotFile = new File(
					UnityPlayer.currentActivity.getFilesDir()
							+ "/Screenshot.png");

			FileInputStream streamIn;

			streamIn = new FileInputStream(screenshotFile);

			bitmap = BitmapFactory.decodeStream(streamIn);
			streamIn.close();
		} catch (Exception e) {
			e.printStackTrace(); 
		}
		return bitmap;
	}

	/**
	 * Shows the progress dialog, publishes the bitmap as a photo visible to all friends, and on
	 * complete, exception or fail hides the dialog and reports "true" or "false".
	 */
	public void uploadPhoto(Bitmap bitmap) {
		showDialog();
		Privacy privacy = new Privacy.Builder()
				.setPrivacySettings(PrivacySettings.ALL_FRIENDS).build();

		Photo photo = new Photo.Builder().setImage(bitmap)
				.setName("Game Screen Shot").setPrivacy(privacy).build();

		mSimpleFacebook.publish(photo, new OnPublishListener() {

			@Override
			public void onComplete(String imageId) {
				hideDialog();
				Utils.logV("Published successfully. The new image id = "
						+ imageId);
				sendMessage(trueString);
			}

			@Override
			public void onException(Throwable throwable) {
				hideDialog();
				Utils.logV("Bad thing happened" + throwable);

				sendMessage(falseString);
			}

			@Override
			public void onFail(String reason) {
				hideDialog();
				Utils.logV("Failed to publish reason = " + reason);

				sendMessage(falseString);
			}

			@Override
			public void onThinking() {
			}
		});
	}

	/**
	 * The score and text are stored first so onActivityResult can call this again after a
	 * permission grant; the message itself is only kept for that retry. With permission, it POSTs
	 * the score to me/scores, and on success chains to postWithoutUi, whose result is what Unity
	 * receives. Without permission it sends "false" at once.
	 */
	public void postScore(final int score,final String message){
		score2PostOnFB = score;
		scoreChallengeString = message;
		runOnUiThread(new Runnable() {	
			@Override
			public void run() {
				if(request4Permission()){
					showDialog();

					Bundle fbParams = new Bundle();
					fbParams.putString("score", ""+score);
					Request postScoreRequest =
							new Request(Session.getActiveSession(), "me/scores", fbParams, HttpMethod.POST, new Request.Callback() {
								@Override
								public void onCompleted(Response response) {
									hideDialog();
									FacebookRequestError error = response.getError();
									if (error != null) {
										Utils.logV("Posting Score to Facebook failed: error = " + error);
										sendMessage(falseString);
									} else {
										Utils.logV("Score posted successfully to Facebook, response = " + response);
										postWithoutUi("I have scored " + score + ". Can u beat me?");
									}
								}
							});
					Request.executeBatchAsync(postScoreRequest);
				}else{
					sendMessage(falseString);
				}
			}
		});




	}


	/**
	 * Fetches the scores list for the path below and builds a reply that starts with the count
	 * followed by '#name=score' per entry. For two entries A with 50 and B with 30 the game gets
	 * "2#A=50#B=30"; an empty list gives "0", and a request error gives "false".
	 */
	public void getScores(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, null, "Fetching scores...");

				Request scoresRequest = new Request(Session.getActiveSession(), "YOUR_APP_ID/scores", null, HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (dialog != null)
							dialog.dismiss();

						FacebookRequestError error = response.getError();
						if (error == null) {
							List<GraphObject> list = com.sromku.simple.fb.utils.Utils.typedListFromResponse(response, GraphObject.class);
							List<Score> scores = new ArrayList<Score>(list.size());
							for (GraphObject graphObject : list) {
								Score score = Score.create(graphObject);
								scores.add(score);
							}  
							String s = "" + scores.size();
							for (Score score : scores) {
								s += "#" + score.getUser().getName() + "=" + score.getScore();  
							}

							sendMessage(s);

						} else {
							Utils.logV("Getting Score from Facebook failed: error = " + error);
							sendMessage(falseString);
						}
					}
				});

				Request.executeBatchAsync(scoresRequest);
			}
		});
	}

	/**
	 * Treats the whole me/scores reply as one Score, so the result has no count and starts with
	 * '#': a user A with 50 is sent as "#A=50".
	 */
	public void getMyScore(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, null, "Fetching scores...");

				Request myScoreRequest = new Request(Session.getActiveSession(), "me/scores", null, HttpMethod.GET, new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (dialog != null)
							dialog.dismiss();

						FacebookRequestError error = response.getError();
						if (error != null) {
							Utils.logV("Getting Score to Facebook failed: error = " + error);
							sendMessage(falseString);
						} else {
							Utils.logV("Score got successfully from Facebook, response = " + response);


							Score score = Score.create(response.getGraphObject());
							String s = "";
							
								s += "#" + score.getUser().getName() + "=" + score.getScore();
							
							sendMessage(s);  
						}
					}
				});

				Request.executeBatchAsync(myScoreRequest);
			}
		});
	}
	
	public void onResume() {
		super.onResume();
		Utils.logV("onResume");
		// Clears the background flag that onPause and onDestroy set on the ads manager.
		AdsManager.getInstance(this).isInBackground(false);

		// Fetched again on each resume, so the Facebook publishing methods use an instance bound
		// to the current activity.
		mSimpleFacebook = SimpleFacebook.getInstance(this);  
		Utils.logV("onResume mSimpleFacebook " + mSimpleFacebook);
		uiHelper.onResume();
		if (mPlusOneButton != null) {
			// Re-initialized on every resume so the button picks up a URL newly stored in
			// preferences.
			mPlusOneButton.initialize(getURLForPlus1(),PLUS_ONE_REQUEST_CODE);
		}
		

	};

	public void onPause() { 
		super.onPause();
		Utils.logV("onPause");  
		// Ads are shown as the activity pauses, then flagged as being in the background.
		AdsManager.getInstance(this).showAds();
		AdsManager.getInstance(this).isInBackground(true);
		uiHelper.onPause();

		return;
	} 

	/**
	 * Posts the message to me/feed with only a progress dialog. executeAndWait runs on a new
	 * thread because it blocks; the callback hops back to the UI thread to dismiss the dialog and
	 * report "true" or "false".
	 */
	public void postWithoutUi(final String message){

		Utils.logV("Going to post on wall");


		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Bundle postParams = new Bundle();
				postParams.putString("message",message);
				String graphPath = "me/feed";
				final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, null, "posting on wall...");
				final Request request = new Request(Session.getActiveSession(), graphPath, postParams, HttpMethod.POST);
				request.setCallback(new Request.Callback() {
					@Override
					public void onCompleted(final Response response) {
						UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();

								if(response.getError() != null)
									sendMessage(falseString);
								else
									sendMessage(trueString); 

								Utils.logV("post on wall response = "+String.valueOf(response));
							}
						});
					}
				});
				new Thread() {
					@Override
					public void run() { 
						request.executeAndWait();
					}
				}.start();
			}
		});
	}
	/**
	 * Requests the current user, stores the id in currentUserId, and sends "first#last#username"
	 * to Unity, or "false" on error. The progress dialog is dismissed in both branches.
	 */
	public void getUserProfile() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {  
				final ProgressDialog dialog = ProgressDialog.show(UnityPlayer.currentActivity, null, "Fetching user details...");
				// make request to the /me API
				// Creating basic info request (me).
				Request meRequest = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						dialog.dismiss();
						FacebookRequestError error = response.getError();
						if (error != null) {
							Utils.logV("Error occured while fetching user details = " + error.toString());
							sendMessage(falseString);
						}
						else {
							currentUserId = user.getId(); 
							Utils.logV("Welcome " + user.getFirstName() + " " + user.getLastName() + "\n" + user.getUsername());
							String s = user.getFirstName() + "#" + user.getLastName() + "#" + user.getUsername();
							sendMessage(s);
						}
					}
				});

				// Execute the request asynchronously.
				RequestBatch requestBatch = new RequestBatch(meRequest);
				requestBatch.executeAsync();
			}
		});
	}



	/**
	 * GETs me/friends with date_format "U" on a new thread and logs the reply on the UI thread;
	 * nothing is sent to Unity. The progress dialog is shown on the calling thread, so this must
	 * be called on the UI thread.
	 */
	public void getFriends1() {
		Bundle postParams = new Bundle();
		postParams.putString("date_format", "U");
		String graphPath = "me/friends";
		final ProgressDialog dialog = ProgressDialog.show(this, null, "Fetching friends...");
		final Request request = new Request(Session.getActiveSession(), graphPath, postParams, HttpMethod.GET);
		request.setCallback(new Request.Callback() {
			@Override
			public void onCompleted(final Response response) {
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Utils.logV("Get friends response = "+String.valueOf(response));
						try {
							JSONObject data = new JSONObject(response.toString())
							.getJSONObject("graphObject")
							.getJSONObject("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
			}
		});

		new Thread() {
			@Override
			public void run() {
				request.executeAndWait();
			}
		}.start();
	}

	/**
	 * The code must be stored before the picker starts, because onActivityResult reads it later to
	 * choose between posting and inviting.
	 */
	public void pickFriends(int code) { 

		actionCode = code;
		// Set up the activity to launch the Pick Friends screen.
		Intent intent = new Intent(MainActivity.this, PickFriendsActivity.class);

		// Configures the picker intent before launch; the result comes back under
		// PICK_FRIENDS_ACTIVITY_CODE.
		PickFriendsActivity.populateParameters(intent, null, true, true);

		startActivityForResult(intent, PICK_FRIENDS_ACTIVITY_CODE);
	}

	/**
	 * Opens the feed dialog with empty parameters. Only a result carrying post_id counts as
	 * success; a dialog closed without a post, a cancel, or any other error all send "false".
	 */
	public void postToWall() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Bundle params = new Bundle();
				Utils.logV("postToWall");

				WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(
						UnityPlayer.currentActivity, Session
						.getActiveSession(), params);

				feedDialogBuilder
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (error == null) {
							final String postId = values.getString("post_id");
							if (postId != null) {
								Utils.logV("posted successfully id = "
										+ postId);

								sendMessage(trueString);
							} else {
								Utils.logV("1 Canceled by user error = "
										+ error);
								sendMessage(falseString);
							}
						} else if (error instanceof FacebookOperationCanceledException) {
							Utils.logV("2 Canceled by user error = "
									+ error);
							sendMessage(falseString);
						} else {
							Utils.logV("3 Canceled by user error = "
									+ error);
							sendMessage(falseString);
						}
					}
				});
				WebDialog feedDialog = feedDialogBuilder.build();
				feedDialog.show();

			}
		}); 
	}

	/**
	 * Runs on the caller's thread; onActivityResult calls it on the UI thread. Each loop pass
	 * overwrites the single "to" key, so for ids {"a", "b"} only "b" is sent. A null array leaves
	 * "to" unset.
	 */
	public void postToWall(String[] mSelectedIds) {
		Bundle params = new Bundle();
		params.putString("message","Trying to post on wall");

		if (mSelectedIds != null) {
			for(String s : mSelectedIds){
			params.putString("to", s);
			}
		}
		Utils.logV("ids = " + mSelectedIds);
		WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(
				this, Session.getActiveSession(), params);
		feedDialogBuilder
		.setOnCompleteListener(new WebDialog.OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, FacebookException error) {
				if (error == null) {
					final String postId = values.getString("post_id");
					if (postId != null) {
						Utils.logV("posted successfully id = " + postId);

						sendMessage(trueString);

					} else {
						Utils.logV("1 Canceled by user error = " + error);
						sendMessage(falseString);
					}
				} else if (error instanceof FacebookOperationCanceledException) {
					Utils.logV("2 Canceled by user error = " + error);
					sendMessage(falseString);
				} else {
					Utils.logV("3 Canceled by user error = " + error);
					sendMessage(falseString);
				}

			}
		});
		WebDialog feedDialog = feedDialogBuilder.build();
		feedDialog.show();

	}

	/**
	 * Opens the app-request dialog with a fixed link and the given message, on the UI thread.
	 */
	public void inviteFriends(final String message) { 
		runOnUiThread(new Runnable() { 
			@Override
			public void run() {
				Bundle params = new Bundle(); 
				params.putString("link", "https://www.google.co.in/"); 
				params.putString("message",message); 
				showDialogWithoutNotificationBar("apprequests", params);
			}
		});
	}

	// Opens the app request dialog with the given friends as suggestions.
	public void inviteFriends(String[] mSelectedIds) {

		final String[] suggestedFriends = mSelectedIds;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Bundle params = new Bundle();

				params.putString("link", "https://www.google.co.in/"); 
				// Friend ids are joined with commas, so {"1", "2"} becomes "1,2".
				params.putString(
						"suggestions",
						TextUtils.join(",",
								suggestedFriends));
				
				showDialogWithoutNotificationBar("apprequests", params);
			}
		}); 
	}

	/**
	 * Builds a web dialog for the given action and sets the fullscreen flag on its window before
	 * show, so the status bar stays hidden while it is open. Completion sends "false" for any
	 * error and "true" otherwise.
	 */
	private void showDialogWithoutNotificationBar(String action,
			Bundle parameters) {
		dialog = new WebDialog.Builder(this,
				Session.getActiveSession(), action, parameters)
				.setOnCompleteListener(new OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {

						if (error != null) {
							sendMessage(falseString);
						} else if (error == null) {
							sendMessage(trueString);
						}

						// Dismissed and cleared so the next call builds a fresh dialog rather than
						// reusing this one.
						dialog.dismiss();
						dialog = null;

					}
				}).build();

		Window dialog_window = dialog.getWindow();
		dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.show();

	}

	// A simple method that creates and displays a RequestsDialog
	private void sendRequestDialog() {
		Bundle params = new Bundle();
		params.putString("message", "Learn how to make your Android apps social");

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(this,
				Session.getActiveSession(), params)).setOnCompleteListener(
				new OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						final String requestId = values.getString("request");

						// Only a toast is shown; nothing is sent to Unity from this dialog.
						if (requestId != null) {
							Toast.makeText(UnityPlayer.currentActivity, "Request sent", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UnityPlayer.currentActivity, "Request cancelled", Toast.LENGTH_SHORT).show();
						}
					}
				}).build();
		requestsDialog.show();
	}


	/**
	 * Reports "true" only when a session reaches OPENED without an exception. Other states,
	 * closing and errors send nothing, so the game gets no failure message from a failed login.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {

			Utils.logV("In SessionStatusCallback session = " + session
					+ " exception = " + exception);
			if (state == SessionState.OPENED && exception == null) {
				sendMessage(trueString);
			}

		}
	}

	/**
	 * Builds a feed post from the arguments and publishes it through SimpleFacebook on the UI
	 * thread, reporting "true" or "false". Null arguments leave that field unset.
	 */
	public void publishFeed(final String message, final String name,
			final String caption, final String description,
			final String pictureUrl, final String appUrl, final int privacy) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				OnPublishListener onPublishListener = new OnPublishListener() {
					@Override
					public void onComplete(String postId) {
						Utils.logV("Published successfully. The new post id = "
								+ postId);
						sendMessage(trueString);
					}

					@Override
					public void onThinking() {
					}

					@Override
					public void onException(Throwable throwable) {
						Utils.logV("Bad thing happened" + throwable);
						sendMessage(falseString);
					}

					@Override
					public void onFail(String reason) {
						Utils.logV("Failed to publish");
						sendMessage(falseString);
					}
				};

				Feed.Builder builder = new Feed.Builder();

				if (message != null)
					builder.setMessage(message);

				if (name != null)
					builder.setName(name);

				if (caption != null)
					builder.setCaption(caption);

				if (description != null)
					builder.setDescription(description);

				if (pictureUrl != null)
					builder.setPicture(pictureUrl);

				if (appUrl != null) { 
					builder.setLink(appUrl);
				}

				Privacy.Builder privacyBuilder = new Privacy.Builder();

				// Maps 1 to self only, 2 to all friends, 3 to friends of friends and 4 to
				// everyone; for example privacy = 3 gives FRIENDS_OF_FRIENDS.
				switch (privacy) {
				case 1:
					privacyBuilder.setPrivacySettings(PrivacySettings.SELF);
					break;
				case 2:
					privacyBuilder
					.setPrivacySettings(PrivacySettings.ALL_FRIENDS);
					break;
				case 3:
					privacyBuilder
					.setPrivacySettings(PrivacySettings.FRIENDS_OF_FRIENDS);
					break;
				case 4:
					privacyBuilder.setPrivacySettings(PrivacySettings.EVERYONE);
					break;
				default:
					break;
				}
				Privacy privacySettings = privacyBuilder.build();

				// Matches the switch cases, so a Privacy with no setting is never attached; 0 or 7
				// leaves the post's privacy unset.
				if (privacy > 0 && privacy < 5)
					builder.setPrivacy(privacySettings);

				Feed feed = builder.build();

				mSimpleFacebook.publish(feed, true, onPublishListener);
			}
		});

	}

	/**
	 * Fetches friends through SimpleFacebook. onThinking shows the progress dialog and every other
	 * outcome hides it. Success sends "Number of friends = N" followed by '#name' per friend, so
	 * two friends A and B give "Number of friends = 2#A#B".
	 */
	public void getFriends() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				OnFriendsListener onFriendsListener = new OnFriendsListener() {
					@Override
					public void onComplete(List<Profile> response) {
						hideDialog();
						String s = "Number of friends = " + response.size();
						for (Profile profile : response) {
							s += "#" + profile.getName();
						}

						Utils.logV(s);
						sendMessage(s);
					}

					@Override
					public void onFail(String reason) {
						hideDialog();
						sendMessage(falseString);
						Utils.logV("getFriends failed reason = " + reason);
					}

					@Override
					public void onException(Throwable throwable) {
						hideDialog();
						sendMessage(falseString);
						Utils.logV("getFriends failed throwable = " + throwable);
					}

					@Override
					public void onThinking() {
						showDialog();
						Utils.logV("Fetching friend...");
					}
				};

				mSimpleFacebook.getFriends(onFriendsListener);
			}
		});



	}

	private void showDialog() {
		// Must run on the UI thread; each call replaces mProgress, so only the newest dialog can
		// be hidden later.
		mProgress = ProgressDialog.show(this, null, "Please wait...", true);
	}

	/**
	 * dismiss() releases the dialog's window. A null mProgress is ignored.
	 */
	private void hideDialog() {
		if (mProgress != null) {
			mProgress.dismiss();
		} 
	}
 

	/**
	 * Starts BGAdsService and then finishes the activity on the UI thread. When called from
	 * another thread, "after exit" may be logged before that runnable runs.
	 */
	public void exit(){
		Utils.logV("before exit");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(UnityPlayer.currentActivity, BGAdsService.class);
				startService(intent);
				UnityPlayer.currentActivity.finish();
			}
		});
		Utils.logV("after exit");
	}
}
