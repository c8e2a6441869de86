/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package utility;

import android.util.Log;

public class LogEx
{
    private static final String TAG = "LogEx";

    public static void d(String msg)
    {
        Log.d(TAG, msg);
    }
}
