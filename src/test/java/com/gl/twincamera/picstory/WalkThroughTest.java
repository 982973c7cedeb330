/*
 * Drives the walkthrough and help pagers with synthetic touch events and checks when they close. A
 * screen finishes on the third net long leftward drag. Backward drags undo one, while short drags
 * and taps count for nothing. The one_time preference's icon_created flag is set by these screens
 * and decides whether the camera screen opens help again.
 */
package com.gl.twincamera.picstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WalkThroughTest {

    /** A drag by dx pixels on the screen's pager, released where it ends. */
    private static void drag(Activity activity, float dx) {
        // The pager is the first child of the layer view, and events go to it directly rather than
        // through the activity.
        View pager = ((ViewGroup) activity.findViewById(R.id.layer)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float x = 200;
        // For dx -100 the finger goes down at x 200, moves to 150 and lifts at 100, 400 ms after
        // the down.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x + dx, 100, 0));
    }

    /** A tap at x with no move in between. */
    private static void tap(Activity activity, float x) {
        View pager = ((ViewGroup) activity.findViewById(R.id.layer)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
    }

    /**
     * Reads the flag the walkthrough and help screens set when they are created.
     */
    private static boolean oneTimeSet(Activity activity) {
        return activity.getSharedPreferences("one_time", 0).getBoolean("icon_created", false);
    }

    @Test
    public void walkthroughClosesOnReleaseAtEndPage() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The launch screen's first run starts the walkthrough, which is built from that intent.
        Activity walk = Robolectric.buildActivity(WalkThroughActivity.class, Stories.started(first)).setup().get();
        assertTrue(oneTimeSet(walk));
        drag(walk, -100);
        drag(walk, -100);
        assertFalse(walk.isFinishing());
        // The third leftward drag is the one that closes the screen.
        drag(walk, -100);
        assertTrue(walk.isFinishing());
    }

    @Test
    public void shortOrBackwardDragsAndTapsDoNotReachEndPage() {
        Activity walk = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        // Trace: two drags forward and one back; the 20 pixel drag and the tap count for nothing;
        // one more forward leaves two net drags before the final one closes it.
        drag(walk, -100);
        drag(walk, -100);
        drag(walk, 100);
        drag(walk, -20);
        drag(walk, -100);
        tap(walk, 50);
        assertFalse(walk.isFinishing());
        drag(walk, -100);
        assertTrue(walk.isFinishing());
    }

    @Test
    public void cameraScreenOpensHelpUntilFlagIsSet() {
        Intent newStory = new Intent().putExtra("identifier", "newstory");
        newStory.setClassName("com.gl.twincamera.picstory", ThirdActivity.class.getName());
        Activity camera = Robolectric.buildActivity(ThirdActivity.class, newStory).setup().get();
        // On a new story with the flag unset, the camera screen first starts help.
        Intent help = Stories.started(camera);
        assertEquals(HelpScreenActivity.class.getName(), help.getComponent().getClassName());

        Activity helpScreen = Robolectric.buildActivity(HelpScreenActivity.class, help).setup().get();
        assertTrue(oneTimeSet(helpScreen));
        drag(helpScreen, -100);
        drag(helpScreen, -100);
        drag(helpScreen, -100);
        assertTrue(helpScreen.isFinishing());

        // The help screen set the flag, so a second camera screen starts nothing.
        Activity again = Robolectric.buildActivity(ThirdActivity.class, newStory).setup().get();
        assertNull(Stories.started(again));
    }
}
