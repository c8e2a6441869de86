// Stand-in for Unity's UnityPlayerActivity: the engine can't be had here. It only makes the
// activity known to UnityPlayer, as the game's running activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
