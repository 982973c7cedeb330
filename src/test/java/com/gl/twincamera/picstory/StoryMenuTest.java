/*
 * Checks the story menu's three entries against what is saved in preferences. With nothing saved,
 * only a new story can be started. A savedStories value shows the resume button and makes a new
 * story ask first, and a counter in savestorypreference shows the gallery. Each test seeds
 * preferences before the menu is built, so they are in place when the menu is created.
 */
package com.gl.twincamera.picstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StoryMenuTest {

    /** The story menu as the launch screen's tap to start opens it. */
    private SecondActivity menu() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Pops the walkthrough intent of the first run, so the next started intent is the menu's.
        Stories.started(first);
        first.findViewById(R.id.tap_to_start).performClick();
        return Robolectric.buildActivity(SecondActivity.class, Stories.started(first)).setup().get();
    }

    @Test
    public void newStoryOpensCameraScreen() {
        SecondActivity menu = menu();
        // With no saved story and no counter, both the resume and gallery buttons start out
        // invisible.
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.old).getVisibility());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.gallerybutton).getVisibility());
        menu.findViewById(R.id.newstory).performClick();
        Intent camera = Stories.started(menu);
        assertEquals(ThirdActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("newstory", camera.getStringExtra("identifier"));
    }

    @Test
    public void newStoryAsksFirstWhenOneIsUnfinished() {
        RuntimeEnvironment.getApplication().getSharedPreferences("storypreference", 0).edit()
                .putString("savedStories", "0").commit();
        SecondActivity menu = menu();
        menu.findViewById(R.id.newstory).performClick();
        // With an unfinished story, the tap only opens a dialog.
        assertNull(Stories.started(menu));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // AlertDialog buttons deliver their click through a main-thread message, so the looper is
        // idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Stories.started(menu));
        menu.findViewById(R.id.newstory).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming goes on to a new story in the camera screen.
        assertEquals("newstory", Stories.started(menu).getStringExtra("identifier"));
    }

    @Test
    public void resumeShownWithSavedStoryOpensOldStory() {
        RuntimeEnvironment.getApplication().getSharedPreferences("storypreference", 0).edit()
                .putString("savedStories", "0").commit();
        SecondActivity menu = menu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.old).getVisibility());
        menu.findViewById(R.id.old).performClick();
        Intent camera = Stories.started(menu);
        assertEquals(ThirdActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("oldstory", camera.getStringExtra("identifier"));
    }

    @Test
    public void galleryShownOnceAStoryIsSaved() {
        // A counter of "2" makes the gallery button both visible and usable.
        RuntimeEnvironment.getApplication().getSharedPreferences("savestorypreference", 0).edit()
                .putString("counter", "2").commit();
        SecondActivity menu = menu();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.gallerybutton).getVisibility());
        menu.findViewById(R.id.gallerybutton).performClick();
        assertEquals(GallaryScreenActivity.class.getName(), Stories.started(menu).getComponent().getClassName());
    }
}
