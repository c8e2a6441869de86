package mgr;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/**
 * The bridge between the native side and Unity. Created on first use, so that a push arriving
 * while no activity runs is still handled.
 */
public class GameMgr
{
    private static GameMgr ins = null;

    public static synchronized GameMgr GetIns()
    {
        if (ins == null)
        {
            ins = new GameMgr();
        }
        return ins;
    }

    public void UnitySendMsg(String obj, String method, String msg)
    {
        UnityPlayer.UnitySendMessage(obj, method, msg);
    }

    /**
     * The line-1 number of the game's running activity's device, "" where the device gives none.
     */
    public String GetPhoneNumber()
    {
        TelephonyManager telMgr = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String number = telMgr.getLine1Number();
        return number == null ? "" : number;
    }

    /**
     * Turns the screen on for a few seconds for the coming notification.
     */
    public void InitPowerMgr(Context context)
    {
        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerMgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "GameMgr:Push");
        wakeLock.acquire(3000);
    }

    /**
     * Broadcasts the intent timer seconds from now ("" meaning now). A later call with the same
     * pushId replaces the pending one.
     */
    public void InitAlarmMgr(Context context, Intent intent, String timer, int pushId)
    {
        long delay = timer.equals("") ? 0 : Long.parseLong(timer) * 1000;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, pushId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
    }
}
