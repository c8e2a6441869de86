/*
 * When the Firebase registration token is refreshed, reads the current token and passes it to the
 * Unity object NativeManager.
 */
package com.ralbefen.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.unity3d.player.UnityPlayer;

import utility.LogEx;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        if(FirebaseInstanceId.getInstance() != null)
        {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            LogEx.d("Firebase Token refreshed");
            // UnitySendMessage looks up the method by name, so SetFiregbaseToken must match the
            // receiving script's method exactly as spelled.
            UnityPlayer.UnitySendMessage("NativeManager", "SetFiregbaseToken", refreshedToken);
        }
    }
}
