/*
 * Stand-in for the Unity engine's UnityPlayer, which the game supplies at run time: it only logs,
 * under the tag "Unity", what the plug-in sends to the game. Left out of the plug-in's jar.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
