/*
 * Stand-in for the StartApp ad SDK, which can't be had here. It shows no ads; init only records
 * in the log that the app set it up, so that the code that calls it runs.
 */
package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String devId, String appId, boolean returnAds) {
        Log.i("StartAppSDK", "init " + devId + " " + appId);
    }
}
