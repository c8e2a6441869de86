/*
 * Acts as the Unity player activity: it initializes Firebase, forwards the push identifier from
 * its launch intent to the Unity object NativeManager, and offers topic subscription and phone
 * number lookups. Notifications built by MyBroadCast start this activity with a Push_Uuid extra,
 * and onCreate reads that extra once.
 */
package com.ralbefen.doublefortunecasino;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayerActivity;

import mgr.GameMgr;

import utility.LogEx;



public class MainActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogEx.d("onCreate");

        // Firebase is initialized here so that the FirebaseMessaging calls made later in this
        // class find a default app.
        FirebaseApp.initializeApp(this);

        if(GameMgr.GetIns() != null)
        {
            // getStringExtra yields null when the launch intent has no Push_Uuid extra, so
            // SetPushAppOpen may be sent null.
            String Push_Uuid = getIntent().getStringExtra("Push_Uuid");
            LogEx.d("onCreate, Push_Uuid : " + Push_Uuid);

            GameMgr.GetIns().UnitySendMsg("NativeManager", "SetPushAppOpen", Push_Uuid);
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Only the intent that created the activity has its Push_Uuid forwarded; an intent
        // delivered here is only logged.
        LogEx.d("onNewIntent");
    }

    /**
     * Leaves the device subscribed to one topic of the live/dev pair and unsubscribed from the
     * other, chosen by isLive.
     */
    private void SetPushTopic(boolean isLive, String live, String dev)
    {
        LogEx.d("SetPushTopic, isLive : " + isLive + ", live : " + live + ", dev : " + dev);
        if (FirebaseMessaging.getInstance() != null)
        {
            if (isLive == true)
            {
                FirebaseMessaging.getInstance().subscribeToTopic(live);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(dev);
            }
            else
            {
                FirebaseMessaging.getInstance().subscribeToTopic(dev);
                FirebaseMessaging.getInstance().unsubscribeFromTopic(live);
            }
        }
    }

    public void SetIsPush(boolean isPush, String topic)
    {
        LogEx.d("SetIsPush, isPush : " + isPush + ", topic : " + topic);
        if (FirebaseMessaging.getInstance() != null)
        {
            if (isPush == true)
            {
                FirebaseMessaging.getInstance().subscribeToTopic(topic);
            }
            else
            {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }
        }
    }

    public String GetPhoneNumber()
    {
        // Returns an empty string rather than null when no GameMgr instance exists.
        return GameMgr.GetIns() == null ? "" : GameMgr.GetIns().GetPhoneNumber();
    }
}
