/* Stand-in for outside code whose work no caller shows: it only logs the call. */
package com.android.app.Activity;

import android.app.Activity;
import android.util.Log;

public class Viewloge {
    public static void c(Activity activity, int value) {
        Log.i("Viewloge", "c " + activity.getClass().getSimpleName() + " " + value);
    }
}
