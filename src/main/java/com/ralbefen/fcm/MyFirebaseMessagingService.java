/*
 * Accepts data messages that carry Title and Body keys and fills absent optional keys with
 * defaults. It packs six values into a string array on an intent addressed to MyBroadCast. That
 * intent, the Timer string and a numeric id are handed to GameMgr.InitAlarmMgr instead of a
 * notification being shown here.
 */
package com.ralbefen.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mgr.GameMgr;

import utility.LogEx;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        if (remoteMessage.getData() == null)
        {
            LogEx.d("onMessageReceived, remoteMessage.getData() Value is Null");
        }
        else if(!remoteMessage.getData().containsKey("Title") || !remoteMessage.getData().containsKey("Body"))
        {
            LogEx.d("onMessageReceived, PushMsg Title of Body Value is Null");
        }
        else if(GameMgr.GetIns() == null)
        {
            LogEx.d("onMessageReceived, GameMgr.GetIns() Value is Null");
        }
        else
        {
            GameMgr.GetIns().InitPowerMgr(this);

            // Missing optional keys become empty strings, and MyBroadCast later replaces an empty
            // TopTitle with the app name.
            String Timer = remoteMessage.getData().containsKey("Timer") ? remoteMessage.getData().get("Timer") : "";
            String TopTitle = remoteMessage.getData().containsKey("TopTitle") ? remoteMessage.getData().get("TopTitle") : "";
            String Title = remoteMessage.getData().containsKey("Title") ? remoteMessage.getData().get("Title") : "";
            String Body = remoteMessage.getData().containsKey("Body") ? remoteMessage.getData().get("Body") : "";
            String Uuid = remoteMessage.getData().containsKey("Uuid") ? remoteMessage.getData().get("Uuid") : "";
            // RequestCode defaults to "0" so that parsing succeeds. Casting the long to int keeps
            // the low 32 bits, so "4294967297" gives PushId 1.
            String requestCodeText = remoteMessage.getData().containsKey("RequestCode") ? remoteMessage.getData().get("RequestCode") : "0";
            int PushId = (int)Long.parseLong(requestCodeText);

            Intent intent = new Intent(this, MyBroadCast.class);
            // The order Timer, TopTitle, Title, Body, Uuid, RequestCode must match the indices 0
            // to 5 that MyBroadCast.onReceive reads.
            intent.putExtra("PushMsg", new String[] {Timer, TopTitle, Title, Body, Uuid, requestCodeText});
            GameMgr.GetIns().InitAlarmMgr(this, intent, Timer, PushId);
            LogEx.d("Push Create, Timer : " + Timer + ", TopTitle : " + TopTitle + ", Title : " + Title + ", Body : " + Body + ", Uuid : " + Uuid + ", RequestCode : " + requestCodeText + ", PushId : " + PushId);
        }
    }

    @Override
    public void onDeletedMessages()
    {
        LogEx.d("onDeletedMessages");
    }

    @Override
    public void onMessageSent(String msgId)
    {
        LogEx.d("onMessageSent, msgId : " + msgId);
    }

    @Override
    public void onSendError(String msgId, Exception e)
    {
        LogEx.d("onSendError, msgId : " + msgId + ", e : " + e);
    }
}
