// Stand-in for the Unity engine's player: only the members this app calls. Messages to the game are
// written as one log line (tag "Unity": object, method, message).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + " " + method + " " + message);
	}
}
