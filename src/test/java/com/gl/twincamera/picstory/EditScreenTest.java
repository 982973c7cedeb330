/*
 * Robolectric tests of the edit screen, FourthActivity, which Stories.editScreen builds with a
 * two-photo story: tapping to select photos, the effect buttons, the title, font, size and colour
 * controls, the submenus, saving with Done, the back dialog and missing storage. tap sends a down
 * and an up to the strip at a point computed from its layout, and click presses a dialog button
 * and then idles the main looper so that the posted work runs. Each test mounts storage first;
 * saving runs only when the test drains the paused executor.
 */
package com.gl.twincamera.picstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prineren.utility.MyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditScreenTest {
    private PausedExecutorService background;

    @Before
    public void setUp() {
        // Queued saving work waits on this executor until Stories.runTasks is called.
        background = Stories.mountStorage();
    }

    private static void tap(MyView view, int photo) {
        // Five pixels inside the left edge of the photo's slot; with margin 20, width 90 and
        // spacing 15, photo 1 is tapped at x = 130.
        int x = view.layout.marginLeft + (view.layout.imageWidth + view.layout.imageSpacing) * photo + 5;
        // Five pixels below the top margin, inside the row of photos.
        int y = view.layout.marginTop + 5;
        long t = SystemClock.uptimeMillis();
        // Down and up come 50 ms apart at the same point, so the view sees a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the button click posts to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stripShowsPhotosAndTitleAndTapSelects() throws Exception {
        FourthActivity edit = Stories.editScreen();
        MyView strip = edit.canvasView;
        assertSame(strip, edit.scrollView.getChildAt(0));
        // 90 by 180 matches the 3/4 scaled size the camera screen passes on.
        assertEquals(90, strip.bitmaps[1].getWidth());
        assertEquals(180, strip.bitmaps[1].getHeight());
        assertEquals("My Story!!!", strip.title);
        // A second tap on the same photo clears the selection again.
        tap(strip, 1);
        assertTrue(strip.selected[1] && !strip.selected[0]);
        tap(strip, 1);
        assertTrue(!strip.selected[1]);
        // Past the last photo, at the strip's right edge: nothing is selected.
        tap(strip, 2);
        assertTrue(!strip.selected[0] && !strip.selected[1]);
    }

    @Test
    public void effectAppliesToSelectedPhotosAndFirstButtonRestores() throws Exception {
        FourthActivity edit = Stories.editScreen();
        MyView strip = edit.canvasView;
        tap(strip, 0);
        edit.findViewById(R.id.effectimage12).performClick();
        // values holds, per photo, the number the test expects for the pressed effect button; the
        // unselected photo is left alone.
        assertEquals(17, strip.values[0]);
        // The selected photo gets a new, changed bitmap, while the unselected one stays the same
        // object as its source.
        assertNotEquals(strip.scaledBitmaps[0].getPixel(5, 5), strip.bitmaps[0].getPixel(5, 5));
        assertSame(strip.scaledBitmaps[1], strip.bitmaps[1]);
        // The first effect button puts the selected photo back to its source bitmap.
        edit.findViewById(R.id.effectimage1).performClick();
        assertEquals(6, strip.values[0]);
        assertSame(strip.scaledBitmaps[0], strip.bitmaps[0]);
    }

    @Test
    public void effectWithNothingSelectedShowsToast() throws Exception {
        FourthActivity edit = Stories.editScreen();
        edit.findViewById(R.id.effectimage2).performClick();
        assertEquals("Please select the images to apply the effect.", ShadowToast.getTextOfLatestToast());
        // With nothing selected, the toast appears and values stays 0.
        assertEquals(0, edit.canvasView.values[0]);
    }

    @Test
    public void titleFontSizeAndColourEdits() throws Exception {
        FourthActivity edit = Stories.editScreen();
        MyView strip = edit.canvasView;
        edit.findViewById(R.id.texteffect).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Summer");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Summer", strip.title);

        edit.findViewById(R.id.textfont).performClick();
        ListView fonts = edit.findViewById(R.id.font_list);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        assertEquals(9, fonts.getAdapter().getCount());
        Typeface before = strip.paint.getTypeface();
        // Choosing item 2 changes the typeface and hides the list.
        fonts.performItemClick(null, 2, 2);
        assertNotSame(before, strip.paint.getTypeface());
        assertEquals(View.INVISIBLE, fonts.getVisibility());

        edit.findViewById(R.id.textSize).performClick();
        ListView sizes = edit.findViewById(R.id.size_list);
        // Item 8 of the size list is expected to set the text to 48 dp in pixels.
        sizes.performItemClick(null, 8, 8);
        assertEquals(edit.dpToPx(48), strip.paint.getTextSize(), 0.01f);

        edit.findViewById(R.id.textcolor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View hue = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewHue);
        // A touch half way down the hue bar should choose a hue of about 180 degrees, within 2.
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, hue.getHeight() / 2f, 0));
        hue.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, hue.getHeight() / 2f, 0));
        click(picker, AlertDialog.BUTTON_POSITIVE);
        float[] hsv = new float[3];
        Color.colorToHSV(strip.paint.getColor(), hsv);
        assertEquals(180, hsv[0], 2);
    }

    @Test
    public void effectsStripAndTextSubmenuOpenAndClose() throws Exception {
        FourthActivity edit = Stories.editScreen();
        // Opening the effects strip shows both the strip and its roll-up button, and rolling it up
        // restores the effects button.
        edit.findViewById(R.id.effects).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.scrollSubmenu).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rolleffect).getVisibility());
        edit.findViewById(R.id.rolleffect).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.scrollSubmenu).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.effects).getVisibility());

        edit.findViewById(R.id.texteffect).performClick();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.submenu).getVisibility());
        edit.findViewById(R.id.rolltexteffect).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.submenu).getVisibility());
        edit.findViewById(R.id.texteffect).performClick();
        // The text submenu can be closed either by its roll button or by hideButton.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.hideButton).getVisibility());
        edit.findViewById(R.id.hideButton).performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.submenu).getVisibility());
    }

    @Test
    public void doneSavesStoryWithEffectsAndTitleAndOpensFinalScreen() throws Exception {
        FourthActivity edit = Stories.editScreen();
        tap(edit.canvasView, 0);
        edit.findViewById(R.id.effectimage12).performClick();
        edit.canvasView.title = "Summer";
        edit.findViewById(R.id.done).performClick();
        Stories.runTasks(background);

        // The saving counter starts at 1, so the story is saved as MyStory1.png and the counter
        // then reads 2.
        File saved = new File(Environment.getExternalStorageDirectory(), "CameraStory/CameraStories/MyStory1.png");
        Bitmap story = BitmapFactory.decodeFile(saved.getPath());
        int margin = edit.dpToPx(20);
        // Width is two margins, two photos 120 wide and one spacing; height is the top margin, 240
        // and the 70 dp text area; at density 1 that is 295 by 330.
        assertEquals(margin * 2 + 120 * 2 + edit.dpToPx(15), story.getWidth());
        assertEquals(margin + 240 + edit.dpToPx(70), story.getHeight());
        // DUSK lightens the red photo's blue channel; the unselected one stays red.
        assertTrue(Color.blue(story.getPixel(margin + 5, margin + 5)) > 100);
        assertTrue(Color.blue(story.getPixel(margin + 120 + edit.dpToPx(15) + 5, margin + 5)) < 30);
        boolean titleDrawn = false;
        for (int x = 0; x < story.getWidth(); x++) {
            // Any pixel that is not white in the text area below the photos counts as drawn title.
            for (int y = margin + 240; y < story.getHeight(); y++) {
                titleDrawn |= story.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue(titleDrawn);
        assertEquals("2", edit.getSharedPreferences("savestorypreference", 0).getString("counter", ""));

        Intent last = Stories.started(edit);
        assertEquals(FinalScreenActivity.class.getName(), last.getComponent().getClassName());
        // The config ends with the output width, height and title, joined by "break".
        assertTrue(last.getStringExtra("config").endsWith("break120break240breakSummer"));
        assertEquals(2, last.getIntExtra("photos", 0));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        FourthActivity edit = Stories.editScreen();
        edit.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the screen open; a second back with the positive button
        // finishes it.
        click(ask, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(!edit.isFinishing());
        edit.onBackPressed();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void unmountedStorageShowsDialogThatCloses() throws Exception {
        // Storage is unmounted before the screen is built, so the dialog appears while it is
        // created, and its negative button closes the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        FourthActivity edit = Stories.editScreen();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("SD card not found !!!", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
    }
}
