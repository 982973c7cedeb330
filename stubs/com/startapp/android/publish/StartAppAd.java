/*
 * Stand-in for the StartApp ad SDK's ad object, which can't be had here: it loads and shows no
 * ads, so that the code that calls it runs.
 */
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public static void showSlider(Activity activity) {
    }

    public boolean showAd() {
        return false;
    }

    public void loadAd() {
    }

    public void onBackPressed() {
    }
}
