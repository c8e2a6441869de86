/*
 * Turns a push into a visible notification. onReceive reads the six-element PushMsg array packed
 * by MyFirebaseMessagingService, applies defaults and calls Push_CustomStyle. That method draws
 * the title and body into a custom layout, adds the packaged push sound and a vibration pattern,
 * and opens MainActivity with the Uuid on tap. RequestCode supplies both the notification id and
 * the PendingIntent request code, so a push with the same code replaces the earlier one. The other
 * Push_ methods build standard, inbox and big-picture notifications under id 0, and the
 * big-picture one waits on a background image download.
 */
package com.ralbefen.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.ralbefen.doublefortunecasino.MainActivity;
import com.ralbefen.doublefortunecasino.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mgr.GameMgr;

import utility.LogEx;

public class MyBroadCast extends BroadcastReceiver
{
    /**
     * Written by the download thread and read only after join() in Push_BigPictureStyle.
     */
    private Bitmap ImgPushIcon = null;
    /**
     * Set by Bitmap_Download, which Push_BigPictureStyle calls before joining this thread; it
     * holds the most recently started download.
     */
    private Thread threadPushIcon = null;

    public void onReceive(Context context, Intent intent)
    {
        String[] PushMsg = intent.getStringArrayExtra("PushMsg");

        // A broadcast without the PushMsg extra is logged and dropped, and no notification is
        // posted.
        if(PushMsg == null)
        {
            LogEx.d("onReceive, PushMsg Value is Null");
        }
        else if(GameMgr.GetIns() == null)
        {
            LogEx.d("onReceive, GameMgr.GetIns() Value is Null");
        }
        else
        {
            GameMgr.GetIns().InitPowerMgr(context);

            // Each equals call dereferences its element, so all six entries must be non-null; an
            // empty TopTitle becomes the app name and an empty request code becomes "0".
            String Timer = PushMsg[0].equals("") ? "" : PushMsg[0];
            String TopTitle = PushMsg[1].equals("") ? "Double Fortune Casino" : PushMsg[1];
            String Title = PushMsg[2].equals("") ? "" : PushMsg[2];
            String Body = PushMsg[3].equals("") ? "" : PushMsg[3];
            String Uuid = PushMsg[4].equals("") ? "" : PushMsg[4];
            String requestCodeText = PushMsg[5].equals("") ? "0" : PushMsg[5];
            // This is the sender's truncating conversion: "0" yields 0, and larger values keep
            // only their low 32 bits.
            int PushId = (int)Long.parseLong(requestCodeText);

            // The drag title, drag body and image URL are passed empty because Push_CustomStyle
            // never reads them.
            Push_CustomStyle(context, TopTitle, Title, Body, "", "", "", Uuid, PushId);
            LogEx.d("Push, Timer : " + Timer + ", TopTitle : " + TopTitle + ", Title : " + Title + ", Body : " + Body + ", Uuid : " + Uuid + ", RequestCode : " + requestCodeText + ", PushId : " + PushId);
        }
    }

    /**
     * requestCode serves as both the PendingIntent request code and the notification id. uuid
     * reaches MainActivity only through the tapped notification's intent. Both branches build the
     * same content. The pre-O branch uses NotificationCompat, and without a channel it takes sound
     * and vibration from the builder.
     */
    private void Push_CustomStyle(Context context, String topTitle, String title, String body, String dragTitle, String dragBody, String imgUrl, String uuid, int requestCode)
    {
        Uri sound;
        try
        {
            // Builds an android.resource URI from the package name and the push sound's raw
            // resource id, falling back to the default notification sound if this throws.
            sound = Uri.parse("android.resource://com.ralbefen.doublefortunecasino/" + R.raw.push);
        }
        catch (Exception e)
        {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            LogEx.d("e : " + e + ", Sound Uri Parse Failed");
        }

        // Android O and later need a channel, which carries the sound and vibration; the
        // builder's do not override them there. Creating one with an existing id keeps that
        // channel's importance, sound and vibration.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel("com.ralbefen.doublefortunecasino", "DDG", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            mChannel.enableVibration(true);
            // The pattern waits 1 ms and then vibrates for 3000 ms.
            mChannel.setVibrationPattern(new long[] { 1, 3000 });

            NotificationManager mNotiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE );
            mNotiMgr.createNotificationChannel(mChannel);

            // The title and text are fixed strings, because setContent below supplies the layout
            // that shows the push's own title and body; topTitle appears only as the ticker.
            Notification.Builder mBuilder = new Notification.Builder(context, mChannel.getId())
                    .setContentTitle("의미 없는데 보내긴 해야함")
                    .setContentText("의미 없는데 보내긴 해야함")
                    .setSmallIcon(R.mipmap.push_icon)
                    .setTicker(topTitle)
                    .setAutoCancel(true)
                    .setVibrate(new long[] { 1, 3000 })
                    .setSound(sound);

            // R.layout.layout must contain the bar, icon, title and body ids targeted by these
            // calls.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout);
            remoteViews.setImageViewResource(R.id.bar, R.drawable.bar);
            remoteViews.setImageViewResource(R.id.icon, R.drawable.push_icon);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.body, body);

            mBuilder.setContent(remoteViews);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("Push_Uuid", uuid);

            // FLAG_ONE_SHOT lets this PendingIntent fire only once. FLAG_UPDATE_CURRENT puts this
            // push's uuid into a pending intent left by an untapped push with the same code.
            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);

            // Because requestCode is the id, two pushes with RequestCode 7 show as one
            // notification with the second replacing the first, while codes 7 and 8 appear side by
            // side.
            mNotiMgr.notify(requestCode, mBuilder.build());
        }
        else
        {
            // Below O, NotificationCompat.Builder is used without a channel id, so these builder
            // calls set the sound and vibration.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle("의미 없는데 보내긴 해야함")
                    .setContentText("의미 없는데 보내긴 해야함")
                    .setSmallIcon(R.mipmap.push_icon)
                    .setTicker(topTitle)
                    .setAutoCancel(true)
                    .setVibrate(new long[] { 1, 3000 })
                    .setSound(sound);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout);
            remoteViews.setImageViewResource(R.id.bar, R.drawable.bar);
            remoteViews.setImageViewResource(R.id.icon, R.drawable.push_icon);
            remoteViews.setTextViewText(R.id.title, title);
            remoteViews.setTextViewText(R.id.body, body);

            mBuilder.setContent(remoteViews);

            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("Push_Uuid", uuid);

            PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);

            NotificationManager mNotiMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotiMgr.notify(requestCode, mBuilder.build());
        }
    }

    /**
     * Builds a standard notification with the default sound and a large icon decoded from
     * resources. Its request code and id are both 0, so it replaces any notification with id 0,
     * including a custom push whose RequestCode was 0. Its tap intent carries no Push_Uuid.
     */
    private void Push_NoneStyle(Context context, String topTitle, String title, String body)
    {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setTicker(topTitle)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setVibrate(new long[] { 1, 3000 })
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_icon))
                    .setSmallIcon(R.mipmap.push_icon)
                    .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Builds an inbox-style notification with fixed labels, three fixed lines, a running
     * chronometer and a blue light blinking 500 ms on and 500 ms off. setOngoing keeps it from
     * being swiped away, and it also posts under id 0.
     */
    private void Push_InboxStyle(Context context, String topTitle, String title, String body)
    {
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setTicker("상태바 한줄 메시지 : " + topTitle)
                .setContentTitle("제목 : " + title)
                .setContentText("좌측 위 내용 : " + body)
                .setSubText("좌측 아래 내용")
                .setContentInfo("우측 내용")
                .setUsesChronometer(true)
                    .setAutoCancel(true)
                    .setLights(Color.BLUE, 500, 500)
                    .setOngoing(true)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_icon))
                    .setSmallIcon(R.mipmap.push_icon)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[] { 1, 3000 })
                    .setContentIntent(contentIntent);

        // Constructing the style with mBuilder attaches it, so mBuilder.build() below includes
        // these lines and the summary.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);
        inboxStyle.addLine("InboxStyle 첫 번째 라인");
        inboxStyle.addLine("InboxStyle 두 번째 라인");
        inboxStyle.addLine("InboxStyle 세 번째 라인");
        inboxStyle.setSummaryText("InboxStyle 드래그 내용");

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Starts the image download and blocks on join until it ends. The image becomes the expanded
     * picture, with dragTitle and dragBody as the expanded title and summary, while the collapsed
     * view shows title and body.
     */
    private void Push_BigPictureStyle(Context context, String topTitle, String title, String body, String dragTitle, String dragBody, String imgUrl)
    {
        Bitmap_Download(imgUrl);

        try
        {
            // If the download threw or the bytes could not be decoded, bigPicture receives
            // whatever ImgPushIcon already held, which is null on a new receiver.
            threadPushIcon.join();

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setTicker(topTitle)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setVibrate(new long[] { 1, 3000 })
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_icon))
                        .setSmallIcon(R.mipmap.push_icon)
                        .setContentIntent(contentIntent);

            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(mBuilder);
            bigPictureStyle.bigPicture(ImgPushIcon) ;
            bigPictureStyle.setBigContentTitle(dragTitle);
            bigPictureStyle.setSummaryText(dragBody);

            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(0, mBuilder.build());
        }
        catch (InterruptedException e)
        {
            // An interrupt while waiting means no notification is posted; the download thread is
            // still interrupted below.
            LogEx.d("Error : " + e + ", Push Failed");
        }

        threadPushIcon.interrupt();
    }

    /**
     * Starts a thread without waiting for it; the thread opens an HTTP connection to imgUrl and
     * decodes the response into ImgPushIcon. A malformed URL throws an IOException subclass, so it
     * is logged like a failed download.
     */
    private void Bitmap_Download(String imgUrl)
    {
        threadPushIcon = new Thread()
        {
            public void run()
            {
                try
                {
                    URL url = new URL(imgUrl);
                    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for bytes it cannot decode, so ImgPushIcon can be
                    // null even when no exception occurs.
                    ImgPushIcon = BitmapFactory.decodeStream(input);
                }
                catch (IOException e)
                {
                    LogEx.d("URL : " + imgUrl + ", Bitmap Download Failed");
                }
            }
        };
        threadPushIcon.start();
    }
}
