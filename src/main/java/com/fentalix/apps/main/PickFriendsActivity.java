/*
 * Hosts the SDK's FriendPickerFragment and hands the picked friends back through a static list
 * instead of the result intent. populateParameters fills the launching intent with the fragment's
 * bundle keys. onCreate reuses the fragment already in the layout, or adds one built from those
 * extras, and then wires its error and Done listeners. onStart loads the list each time the
 * activity becomes visible. A caller should read selectedUsers only after RESULT_OK, since an
 * error or a back press leaves whatever an earlier pick stored.
 */
package com.fentalix.apps.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.model.GraphUser;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.fentalix.unityfbsdk.R;

import java.util.List;

/**
 * Holds the SDK's friend picker. Done leaves the picked friends in selectedUsers and finishes
 * with RESULT_OK; a picker error finishes it as cancelled.
 */
public class PickFriendsActivity extends FragmentActivity {

	/**
	 * Static, so it outlives this activity and is read by whoever started it; it stays null until
	 * the first Done.
	 */
	public static List<GraphUser> selectedUsers;

	private FriendPickerFragment friendPickerFragment;

	public static void populateParameters(Intent intent, String userId,
			boolean multiSelect, boolean showTitleBar) {
		intent.putExtra(FriendPickerFragment.USER_ID_BUNDLE_KEY, userId);
		intent.putExtra(FriendPickerFragment.MULTI_SELECT_BUNDLE_KEY, multiSelect);
		intent.putExtra(FriendPickerFragment.SHOW_TITLE_BAR_BUNDLE_KEY, showTitleBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_friends);

		FragmentManager manager = getSupportFragmentManager();
		// After a configuration change the manager restores the fragment, so a new one is built
		// only when none is found, which avoids a second picker.
		friendPickerFragment = (FriendPickerFragment) manager
				.findFragmentById(R.id.friend_picker_fragment);
		if (friendPickerFragment == null) {
			friendPickerFragment = new FriendPickerFragment(getIntent().getExtras());
			manager.beginTransaction()
					.add(R.id.friend_picker_fragment, friendPickerFragment).commit();
		}

		friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
			@Override
			public void onError(PickerFragment<?> fragment, FacebookException error) {
				Utils.logV("friend picker error = " + error);
				// An error ends the picker with the same result as backing out, so the caller sees
				// either cancelled or OK.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		friendPickerFragment.setOnDoneButtonClickedListener(
				new PickerFragment.OnDoneButtonClickedListener() {
					@Override
					public void onDoneButtonClicked(PickerFragment<?> fragment) {
						selectedUsers = friendPickerFragment.getSelection();
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// False means loadData does not force a reload; it runs on every onStart, after the
		// fragment has been attached.
		friendPickerFragment.loadData(false);
	}
}
