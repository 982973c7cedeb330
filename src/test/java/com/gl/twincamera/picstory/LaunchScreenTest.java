/*
 * Drives the launch screen through its buttons with Robolectric. The first launch in a test starts
 * the walkthrough and records that in the add preferences. Every test therefore pops that
 * walkthrough intent before clicking anything, which leaves the click's own intent next in the
 * queue. Preferences last only for one test, which is why the first launch in each test is a first
 * run.
 */
package com.gl.twincamera.picstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

    /**
     * Builds a fresh launch screen through create, start and resume on each call; calls within one
     * test share preferences.
     */
    private FirstActivity launch() {
        return Robolectric.buildActivity(FirstActivity.class).setup().get();
    }

    @Test
    public void firstRunSetsUpAdsAndOpensWalkthroughOnce() {
        FirstActivity first = launch();
        // The first log under the StartAppSDK tag must be the ad setup's init message.
        assertTrue(ShadowLog.getLogsForTag("StartAppSDK").get(0).msg.startsWith("init "));
        Intent walk = shadowOf(first).getNextStartedActivity();
        assertEquals(WalkThroughActivity.class.getName(), walk.getComponent().getClassName());
        assertTrue(first.getSharedPreferences("add", 0).getBoolean("walk", false));

        // A second launch finds walk already true, so nothing is started.
        FirstActivity second = launch();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void tapToStartOpensStoryMenu() {
        FirstActivity first = launch();
        // Discards the walkthrough intent of the first run.
        shadowOf(first).getNextStartedActivity();
        first.findViewById(R.id.tap_to_start).performClick();
        assertEquals(SecondActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsAndRateOpenStorePages() {
        FirstActivity first = launch();
        shadowOf(first).getNextStartedActivity();
        first.findViewById(R.id.more_apps).performClick();
        Intent more = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getData().toString().contains("developer?id="));
        first.findViewById(R.id.rate_app).performClick();
        assertEquals("market://details?id=com.gl.twincamera.picstory",
                shadowOf(first).getNextStartedActivity().getData().toString());
        // A device with no store app: the tap is answered with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // for the market link, since nothing installed resolves it.
        first.findViewById(R.id.rate_app).performClick();
        assertEquals("No app found to open the store.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareAppOnlineSendsTextThroughChooser() {
        FirstActivity first = launch();
        shadowOf(first).getNextStartedActivity();
        first.findViewById(R.id.share_app).performClick();
        Intent chooser = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, so the text is read from
        // there.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a mismatch prints the whole share text.
        assertTrue(text, text.contains("photography app " + first.getString(R.string.app_name) + " on"));
        assertTrue(text.contains("details?id=com.gl.twincamera.picstory"));
    }

    @Test
    public void shareAppOfflineShowsToastAndSendsNothing() {
        FirstActivity first = launch();
        shadowOf(first).getNextStartedActivity();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is marked available yet in the DISCONNECTED state, and the screen must still
        // treat it as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
        first.findViewById(R.id.share_app).performClick();
        // Nothing may be started, not even the chooser.
        assertNull(shadowOf(first).getNextStartedActivity());
        assertEquals("Please connect to Internet for further Action....", ShadowToast.getTextOfLatestToast());
    }
}
