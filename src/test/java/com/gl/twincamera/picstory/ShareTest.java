/*
 * Follows a finished story to its Facebook upload. Most tests build the edit screen from two temp
 * photos, press Done, run the queued save and open the final screen from the intent it starts. The
 * share screen is then built from the final screen's intent. Sign-in and upload go through the
 * Facebook classes, whose runner answers on its own thread and logs each successful upload under
 * AsyncFacebookRunner, so tests poll for that log and for the toast after it.
 */
package com.gl.twincamera.picstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.prineren.utility.SplittedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Holds the AsyncTask work the screens queue until Stories.runTasks drains it; a new one is
     * installed before every test.
     */
    private PausedExecutorService background;

    @Before
    public void setUp() {
        background = Stories.mountStorage();
    }

    /** The final screen as the edit screen's Done opens it, titled "Summer". */
    private FinalScreenActivity finalScreen() throws Exception {
        FourthActivity edit = Stories.editScreen();
        // The title is set straight on the canvas view before Done, so the saved story and the
        // share caption both carry it.
        edit.canvasView.title = "Summer";
        edit.findViewById(R.id.done).performClick();
        // Done only queues the save; the final screen's intent is read only after the queue has
        // run and the main looper has been idled.
        Stories.runTasks(background);
        return Robolectric.buildActivity(FinalScreenActivity.class, Stories.started(edit)).setup().get();
    }

    private static List<ShadowLog.LogItem> awaitLog(String tag) throws InterruptedException {
        // Polls up to 100 times at 20 ms, about two seconds, because the runner logs from its own
        // thread; an empty list comes back if nothing was logged in time.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag(tag).isEmpty(); i++) {
            Thread.sleep(20);
        }
        return ShadowLog.getLogsForTag(tag);
    }

    @Test
    public void finalScreenShowsStoryAndStartsShareOfSavedImage() throws Exception {
        FinalScreenActivity last = finalScreen();
        SplittedView story = (SplittedView) ((ViewGroup) last.findViewById(R.id.story_holder)).getChildAt(0);
        assertEquals("Summer", story.title);
        // Width 120 is the temp photos' width, not the 90 passed as cutomizedWidth to the edit
        // screen.
        assertEquals(120, story.layout.imageWidth);
        assertEquals(2, story.layout.imageCount);
        assertEquals(120, story.bitmaps[1].getWidth());

        last.findViewById(R.id.fb_share).performClick();
        Intent share = Stories.started(last);
        assertEquals(FBShareActivity.class.getName(), share.getComponent().getClassName());
        // The save step wrote the story to CameraStory/CameraStories/MyStory1.png, and the share
        // intent carries it as a file URI string.
        File saved = new File(Environment.getExternalStorageDirectory(), "CameraStory/CameraStories/MyStory1.png");
        assertEquals(Uri.fromFile(saved).toString(), share.getStringExtra("ImagePath"));
        assertEquals("Summer", share.getStringExtra("Caption"));
        assertEquals(last.getString(R.string.fb_app_id), share.getStringExtra("FBAppId"));
    }

    @Test
    public void shareSignsInThenUploadsImageWithCaption() throws Exception {
        FinalScreenActivity last = finalScreen();
        last.findViewById(R.id.fb_share).performClick();
        FBShareActivity share = Robolectric.buildActivity(FBShareActivity.class, Stories.started(last)).setup().get();
        assertNotNull(((ImageView) share.findViewById(R.id.share_image_view)).getDrawable());
        ((EditText) share.findViewById(R.id.share_textBox)).setText("Our day");
        share.findViewById(R.id.share_btn).performClick();

        String token = share.getPreferences(0).getString("fb_access_token", null);
        assertNotNull(token);
        assertTrue(share.getPreferences(0).getLong("fb_access_expires", 0) > System.currentTimeMillis());
        String upload = awaitLog("AsyncFacebookRunner").get(0).msg;
        // The caption must be the typed text, a newline, then the story title, followed by the
        // picture's byte count.
        assertTrue(upload, upload.startsWith("POST photos.upload caption=Our day\nSummer picture="));
        assertTrue(share.isFinishing());
        // The runner logs before it answers, so its success toast may be posted a moment later.
        for (int i = 0; i < 100 && !"Successfully Posted on Facebook.".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Successfully Posted on Facebook.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedValidSessionSkipsSignIn() throws Exception {
        FinalScreenActivity last = finalScreen();
        last.findViewById(R.id.fb_share).performClick();
        FBShareActivity share = Robolectric.buildActivity(FBShareActivity.class, Stories.started(last)).setup().get();
        // A token valid for another minute must be used as it is, with no new sign-in replacing
        // it.
        share.getPreferences(0).edit().putString("fb_access_token", "saved")
                .putLong("fb_access_expires", System.currentTimeMillis() + 60000).commit();
        share.findViewById(R.id.share_btn).performClick();
        assertEquals("saved", share.getPreferences(0).getString("fb_access_token", null));
        assertEquals(1, awaitLog("AsyncFacebookRunner").size());

        // A second share screen with the same intent reads the same preferences, since
        // getPreferences is keyed by the activity class; only the expiry is moved into the past.
        FBShareActivity expired = Robolectric.buildActivity(FBShareActivity.class, share.getIntent()).setup().get();
        expired.getPreferences(0).edit().putLong("fb_access_expires", System.currentTimeMillis() - 1000).commit();
        expired.findViewById(R.id.share_btn).performClick();
        // Because the expiry has passed, sharing signs in again and the new token replaces
        // "saved".
        assertNotEquals("saved", expired.getPreferences(0).getString("fb_access_token", null));
    }

    @Test
    public void unreadableImageShowsToastAndSendsNothing() {
        // An app id is present but the file URI points at nothing, so only the image step can
        // fail.
        Intent intent = new Intent().putExtra("ImagePath", "file:///none.png").putExtra("FBAppId", "1");
        intent.setClassName("com.gl.twincamera.picstory", FBShareActivity.class.getName());
        FBShareActivity share = Robolectric.buildActivity(FBShareActivity.class, intent).setup().get();
        share.findViewById(R.id.share_btn).performClick();
        assertEquals("Unable to upload image", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }

    @Test
    public void withoutAppIdShowsToastAndShareDoesNothing() {
        Intent intent = new Intent().putExtra("ImagePath", "file:///none.png");
        intent.setClassName("com.gl.twincamera.picstory", FBShareActivity.class.getName());
        FBShareActivity share = Robolectric.buildActivity(FBShareActivity.class, intent).setup().get();
        // The missing app id is reported as soon as the screen is created, before any click.
        assertEquals("Please set FB App id for Sharing on Facebook!", ShadowToast.getTextOfLatestToast());
        share.findViewById(R.id.share_btn).performClick();
        assertNull(share.getPreferences(0).getString("fb_access_token", null));
    }
}
