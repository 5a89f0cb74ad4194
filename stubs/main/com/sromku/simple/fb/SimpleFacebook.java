// Replaces the Simple Facebook library (not served by any registry): the members that
// MainActivity calls, handing on to the Facebook SDK and its active session.
package com.sromku.simple.fb;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnFriendsListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacebook {

	private static final String NOT_LOGGED_IN = "You are not logged in";

	private static SimpleFacebook instance;

	private Activity activity;

	public static SimpleFacebook getInstance(Activity activity) {
		if (instance == null) {
			instance = new SimpleFacebook();
		}
		instance.activity = activity;
		return instance;
	}

	private static Session openSession() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened() ? session : null;
	}

	/**
	 * With the dialog, the feed goes through the SDK's feed dialog; without it, straight to
	 * me/feed.
	 */
	public void publish(Feed feed, boolean withDialog, final OnPublishListener listener) {
		Session session = openSession();
		if (session == null) {
			listener.onFail(NOT_LOGGED_IN);
		} else if (!withDialog) {
			publish(session, "me/feed", feed.getBundle(), listener);
		} else {
			new WebDialog.FeedDialogBuilder(activity, session, feed.getBundle())
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							if (error != null && !(error instanceof FacebookOperationCanceledException)) {
								listener.onException(error);
							} else if (error != null || values.getString("post_id") == null) {
								listener.onFail("Canceled");
							} else {
								listener.onComplete(values.getString("post_id"));
							}
						}
					}).build().show();
		}
	}

	public void publish(Photo photo, OnPublishListener listener) {
		Session session = openSession();
		if (session == null) {
			listener.onFail(NOT_LOGGED_IN);
		} else {
			publish(session, "me/photos", photo.getBundle(), listener);
		}
	}

	private void publish(Session session, String graphPath, Bundle params, final OnPublishListener listener) {
		listener.onThinking();
		new Request(session, graphPath, params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					listener.onFail(error.getErrorMessage());
				} else {
					listener.onComplete((String) response.getGraphObject().getProperty("id"));
				}
			}
		}).executeAsync();
	}

	public void getFriends(final OnFriendsListener listener) {
		Session session = openSession();
		if (session == null) {
			listener.onFail(NOT_LOGGED_IN);
			return;
		}
		listener.onThinking();
		Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				if (response.getError() != null) {
					listener.onFail(response.getError().getErrorMessage());
					return;
				}
				List<Profile> friends = new ArrayList<Profile>();
				for (GraphUser user : users) {
					friends.add(Profile.create(user));
				}
				listener.onComplete(friends);
			}
		}).executeAsync();
	}
}
