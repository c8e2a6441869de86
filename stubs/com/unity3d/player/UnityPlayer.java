// Stand-in for Unity's UnityPlayer: the game that would receive the messages isn't here, so each
// message is written to the Android log under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message)
    {
        Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
