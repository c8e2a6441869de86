/*
 * Robolectric tests that drive the app's push path end to end. A push started on the messaging
 * service schedules an alarm, firing that alarm posts a notification, and tapping the notification
 * relaunches MainActivity, which reports the push's Uuid to Unity. The Unity and Firebase stubs
 * and the app all write to the Android log, so most checks read ShadowLog through logs() under the
 * tags Unity, FirebaseApp and LogEx. fire() must follow a push, since it takes the alarm that the
 * push scheduled.
 */
package com.ralbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralbefen.doublefortunecasino.MainActivity;
import com.ralbefen.doublefortunecasino.R;
import com.ralbefen.fcm.MyBroadCast;
import com.ralbefen.fcm.MyFirebaseInstanceIDService;
import com.ralbefen.fcm.MyFirebaseMessagingService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed system services: tests read scheduled alarms and posted notifications from their
     * shadows.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Messages logged under the tag, in logging order; tests compare them whole or search them.
     */
    private static List<String> logs(String tag)
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            messages.add(item.msg);
        }
        return messages;
    }

    private static MainActivity launch(Intent intent)
    {
        // setup() runs the activity through create, start and resume, so its startup work is done
        // before the test looks.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Starts the messaging service the way FCM does, with the data as the intent's extras. */
    private void push(String... keyValues)
    {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // keyValues alternates key and value; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keyValues.length; i += 2)
        {
            intent.putExtra(keyValues[i], keyValues[i + 1]);
        }
        // With no message_type extra the stub service treats the start as a received message and
        // calls onMessageReceived.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /** The text that the notification's custom layout shows in the view with that id. */
    private String shown(Notification notification, int id)
    {
        // Applying the RemoteViews inflates the custom layout under a throwaway parent so its
        // TextViews can be read.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Fires the alarm as AlarmManager would, and returns it. */
    private ScheduledAlarm fire()
    {
        // getNextScheduledAlarm also removes the alarm from the shadow's list, so each call takes
        // the next one and a replaced alarm is not fired twice.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        try
        {
            alarm.operation.send();
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
        // The broadcast is delivered on the main looper; idling runs the receiver so the
        // notification exists when fire() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return alarm;
    }

    @Test
    public void launchFromLauncher()
    {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        // Exactly one initialisation log means launching initialises Firebase once.
        assertEquals(1, logs("FirebaseApp").size());
        // A launcher intent carries no Uuid, so the app reports null, and the whole-list match
        // shows it is the only Unity message.
        assertEquals(Arrays.asList("UnitySendMessage NativeManager.SetPushAppOpen(null)"), logs("Unity"));
        // Delivering a new intent to the running activity goes to onNewIntent, not a second
        // create.
        controller.newIntent(new Intent());
        assertTrue(logs("LogEx").contains("onNewIntent"));
    }

    @Test
    public void pushFlowSchedulesShowsAndOpens()
    {
        long before = System.currentTimeMillis();
        // An empty Timer means no delay, and RequestCode 7 becomes both the alarm's request code
        // and the notification id checked below.
        push("Timer", "", "TopTitle", "Jackpot", "Title", "Hello", "Body", "Spin now", "Uuid", "u-1", "RequestCode", "7");
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        ScheduledAlarm alarm = fire();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // With zero delay the trigger time is the clock reading at scheduling, which lies between
        // before and now.
        assertTrue(alarm.triggerAtTime >= before && alarm.triggerAtTime <= System.currentTimeMillis());
        assertEquals(7, shadowOf(alarm.operation).getRequestCode());

        Notification notification = shadowOf(notifications).getNotification(7);
        assertNotNull(notification);
        assertEquals("Jackpot", notification.tickerText);
        assertEquals("com.ralbefen.doublefortunecasino", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("com.ralbefen.doublefortunecasino"));
        assertEquals("android.resource://com.ralbefen.doublefortunecasino/" + R.raw.push, notification.sound.toString());
        assertEquals("Hello", shown(notification, R.id.title));
        assertEquals("Spin now", shown(notification, R.id.body));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Launching the tap intent makes the app report the pushed Uuid to Unity instead of null.
        launch(tap);
        assertTrue(logs("Unity").contains("UnitySendMessage NativeManager.SetPushAppOpen(u-1)"));
    }

    @Test
    public void timerSchedulesThatManySecondsLater()
    {
        long before = System.currentTimeMillis();
        push("Timer", "60", "Title", "Hello", "Body", "Spin now");
        long trigger = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        // Timer 60 gives 60 × 1000 = 60000 ms added to the clock at scheduling, so the trigger
        // lies in this window.
        assertTrue(trigger >= before + 60000 && trigger <= System.currentTimeMillis() + 60000);
    }

    @Test
    public void missingTitleOrBodySchedulesNothing()
    {
        push("Title", "Hello");
        push("Body", "Spin now");
        // peekNextScheduledAlarm returns the next alarm without removing it, so null here means
        // neither push scheduled anything.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Each push lacking Title or Body logs this line once, hence two.
        assertEquals(2, logs("LogEx").stream().filter(m -> m.equals("onMessageReceived, PushMsg Title of Body Value is Null")).count());
    }

    @Test
    public void requestCodeKeepsLow32BitsAndSameCodeReplaces()
    {
        // 4294967297 is 2^32 + 1; keeping its low 32 bits gives 1, the code checked below.
        push("TopTitle", "Top", "Title", "First", "Body", "b", "RequestCode", "4294967297");
        push("TopTitle", "Top", "Title", "Second", "Body", "b", "RequestCode", "4294967297");
        // The second push reuses code 1, so its alarm replaces the first rather than adding one,
        // and the fired notification shows Second.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(1, shadowOf(fire().operation).getRequestCode());
        assertEquals("Second", shown(shadowOf(notifications).getNotification(1), R.id.title));

        push("TopTitle", "Top", "Title", "Third", "Body", "b", "Uuid", "u-3", "RequestCode", "1");
        fire();
        // Code 1 again reuses notification id 1, so the posted notification is replaced, and its
        // tap intent carries the new Uuid; a different code then adds a second.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("u-3", shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent().getStringExtra("Push_Uuid"));
        push("TopTitle", "Top", "Title", "Fourth", "Body", "b", "RequestCode", "2");
        fire();
        assertEquals(2, shadowOf(notifications).size());
    }

    @Test
    public void broadcastDefaultsAndMissingPushMsg()
    {
        // A broadcast built by hand, as the alarm would send it, with blank fields; the
        // notification lands under id 0 with the app name as ticker.
        app.sendBroadcast(new Intent(app, MyBroadCast.class).putExtra("PushMsg", new String[] {"", "", "Hello", "Spin now", "u-2", ""}));
        // No PushMsg extra: nothing is posted and only the null log is written.
        app.sendBroadcast(new Intent(app, MyBroadCast.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Double Fortune Casino", shadowOf(notifications).getNotification(0).tickerText);
        assertTrue(logs("LogEx").contains("onReceive, PushMsg Value is Null"));
    }

    @Test
    public void pushTopicKeepsExactlyOne() throws Exception
    {
        MainActivity activity = launch(new Intent());
        // SetPushTopic is private, so the test reaches it through reflection.
        Method setPushTopic = MainActivity.class.getDeclaredMethod("SetPushTopic", boolean.class, String.class, String.class);
        setPushTopic.setAccessible(true);
        // The stub returns its live set, so the checks below see each change without fetching it
        // again.
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();

        // true keeps the first topic subscribed and drops the second; false does the reverse.
        setPushTopic.invoke(activity, true, "live", "dev");
        assertTrue(topics.contains("live") && !topics.contains("dev"));
        setPushTopic.invoke(activity, false, "live", "dev");
        assertTrue(topics.contains("dev") && !topics.contains("live"));
    }

    @Test
    public void isPushTouchesOnlyItsTopic()
    {
        MainActivity activity = launch(new Intent());
        Set<String> topics = FirebaseMessaging.getInstance().getTopics();
        // A topic the app didn't touch, to show SetIsPush adds or removes only the named one.
        FirebaseMessaging.getInstance().subscribeToTopic("other");

        activity.SetIsPush(true, "news");
        assertTrue(topics.contains("news") && topics.contains("other"));
        activity.SetIsPush(false, "news");
        assertTrue(!topics.contains("news") && topics.contains("other"));
    }

    @Test
    public void phoneNumberOrEmpty()
    {
        MainActivity activity = launch(new Intent());
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setLine1Number("+821012345678");
        assertEquals("+821012345678", activity.GetPhoneNumber());
        // A device with no line-1 number must come back as an empty string, not null.
        shadowOf(telephony).setLine1Number(null);
        assertEquals("", activity.GetPhoneNumber());
    }

    @Test
    public void tokenRefreshSendsTokenToUnity()
    {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // The stub keeps one token, so reading it here gives the one the service sent.
        assertEquals(Arrays.asList("UnitySendMessage NativeManager.SetFiregbaseToken(" + FirebaseInstanceId.getInstance().getToken() + ")"), logs("Unity"));
    }

    @Test
    public void messageStatusEventsLog()
    {
        // message_type picks the hook: deleted_messages, send_event and send_error each reach
        // their own, with google.message_id as the id.
        push("message_type", "deleted_messages");
        push("message_type", "send_event", "google.message_id", "m1");
        push("message_type", "send_error", "google.message_id", "m2", "error", "boom");
        // The send_error hook receives an Exception whose text is the error extra, hence
        // java.lang.Exception: boom.
        assertTrue(logs("LogEx").containsAll(Arrays.asList("onDeletedMessages", "onMessageSent, msgId : m1", "onSendError, msgId : m2, e : java.lang.Exception: boom")));
    }
}
