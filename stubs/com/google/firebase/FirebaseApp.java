// Stand-in for Firebase's FirebaseApp: Firebase can't be had here. Initialising only logs.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp
{
    public static FirebaseApp initializeApp(Context context)
    {
        Log.d("FirebaseApp", "initializeApp " + context.getPackageName());
        return new FirebaseApp();
    }
}
