// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: started with a MESSAGING_EVENT
// intent, it hands the event to the hook that its message_type extra names.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction()))
        {
            Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
            String type = extras.getString("message_type", "gcm");
            String id = extras.getString("google.message_id");
            switch (type)
            {
                case "deleted_messages": onDeletedMessages(); break;
                case "send_event": onMessageSent(id); break;
                // Hands over a plain Exception carrying the error extra as its message; FCM itself
                // passes a SendException here.
                case "send_error": onSendError(id, new Exception(extras.getString("error"))); break;
                default: onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {}

    public void onDeletedMessages() {}

    public void onMessageSent(String msgId) {}

    public void onSendError(String msgId, Exception exception) {}
}
