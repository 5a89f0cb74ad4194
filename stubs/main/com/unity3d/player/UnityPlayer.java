// Stand-in for Unity's UnityPlayer (the Unity engine is not part of this project): it delivers
// a message as Unity would to a game object, printed as object.method(message) and kept in
// messages for the host.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String object, String method, String message) {
		System.out.println(object + "." + method + "(" + message + ")");
		messages.add(message);
	}
}
