/*
 * Robolectric tests of the camera screen, ThirdActivity, opened from the story menu: capture and
 * retake, the front camera's flipped picture, gallery import with cropping and EXIF rotation, the
 * flash cycle and focus, moving on to the edit screen, and resuming a saved story. Each test
 * mounts storage through Stories, which returns a paused executor; its queued tasks do not run by
 * themselves, so tests call Stories.runTasks after the steps that need them, and the order of
 * clicks and runs matters. Two cameras are registered with the shadow camera, and the icon_created
 * flag is stored before any activity starts.
 */
package com.gl.twincamera.picstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Tasks queued here wait until Stories.runTasks is called on it.
     */
    private PausedExecutorService background;

    @Before
    public void setUp() {
        background = Stories.mountStorage();
        // Ids 0 and 1 are the ones switchCameraFlashCycleAndFocus expects from
        // getLastOpenedCameraId.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // commit writes the flag before the next line builds any activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("one_time", Context.MODE_PRIVATE)
                .edit().putBoolean("icon_created", true).commit();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** The story menu's button, then the camera screen as Android starts it. */
    private ThirdActivity open(int menuButton) {
        // setup takes the menu through create, start and resume.
        SecondActivity menu = Robolectric.buildActivity(SecondActivity.class).setup().get();
        menu.findViewById(menuButton).performClick();
        // The camera screen is built from the intent the menu's click started, as Android would
        // start it.
        ThirdActivity third = Robolectric.buildActivity(ThirdActivity.class, Stories.started(menu)).setup().get();
        // The surface callback is invoked by hand with the SurfaceView's holder.
        third.surfaceCreated(((SurfaceView) third.findViewById(R.id.surface)).getHolder());
        return third;
    }

    /** Capture: the shadow camera hands empty bytes, then the test hands a real landscape JPEG. */
    private void capture(ThirdActivity third) {
        third.findViewById(R.id.clickpic).performClick();
        // The first run handles the work queued by the capture click before any picture arrives.
        Stories.runTasks(background);
        // A 640 by 480 landscape picture, so the saved crop has to change the shape to a tall
        // strip.
        byte[] jpeg = Stories.encode(Stories.picture(640, 480), Bitmap.CompressFormat.JPEG);
        // The picture is delivered through the activity's own callback, together with its open
        // camera.
        third.pictureCallback.onPictureTaken(jpeg, third.camera);
        // The second run handles the delivered picture, which saves it.
        Stories.runTasks(background);
    }

    private static Bitmap saved(int index) {
        // Photos are saved as Story0 followed by the index under TempSplitPhotos, where the index
        // is the photo's position in the story.
        return BitmapFactory.decodeFile(new File(Stories.dir("TempSplitPhotos"), "Story0" + index + ".png").getPath());
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both count as hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void captureSavesStripShapeAndOkAddsThumbnail() {
        ThirdActivity third = open(R.id.newstory);
        capture(third);
        Bitmap photo = saved(0);
        assertEquals(ThirdActivity.cropWidth, photo.getWidth());
        assertEquals(ThirdActivity.cropHeight, photo.getHeight());
        // The saved photo is twice as tall as it is wide.
        assertEquals(photo.getWidth() * 2, photo.getHeight());
        assertTrue(shown(third, R.id.ok) && shown(third, R.id.retake));
        assertFalse(shown(third, R.id.clickpic));

        // OK adds the thumbnail, shows the next slot and brings back the capture button.
        third.findViewById(R.id.ok).performClick();
        assertNotNull(((ImageView) third.findViewById(R.id.imageView1)).getDrawable());
        assertTrue(shown(third, R.id.imageView2));
        assertTrue(shown(third, R.id.clickpic));
        // The story record the test expects under Story0 after one accepted photo.
        assertEquals("1 1 MyCollegeLife back off",
                third.getSharedPreferences("storypreference", 0).getString("Story0", ""));
    }

    @Test
    public void frontCameraPictureIsMirrored() {
        ThirdActivity third = open(R.id.newstory);
        capture(third);
        // The assertions below expect the back picture to be red near its top, and the front
        // picture blue near its top and red near its bottom, so the two come out flipped relative
        // to each other.
        int backTop = saved(0).getPixel(10, 10);
        // Retake first, so that the front camera's capture replaces photo 0.
        third.findViewById(R.id.retake).performClick();
        third.findViewById(R.id.choosecamera).performClick();
        capture(third);
        Bitmap photo = saved(0);
        int frontTop = photo.getPixel(10, 10);
        int frontBottom = photo.getPixel(10, photo.getHeight() - 10);
        assertTrue(Color.red(backTop) > 200 && Color.blue(backTop) < 60);
        assertTrue(Color.blue(frontTop) > 200 && Color.red(frontTop) < 60);
        assertTrue(Color.red(frontBottom) > 200);
    }

    @Test
    public void failedPictureOffersOnlyRetakeAndRetakeDiscardsPicture() {
        ThirdActivity third = open(R.id.newstory);
        // No picture is delivered here, only the click's queued work, so the attempt counts as
        // failed and OK stays hidden.
        third.findViewById(R.id.clickpic).performClick();
        Stories.runTasks(background);
        assertFalse(shown(third, R.id.ok));
        assertTrue(shown(third, R.id.retake));
        third.findViewById(R.id.retake).performClick();
        capture(third);
        // A retake after a good capture discards it: the count stays 0, no second slot appears and
        // the record stays empty.
        third.findViewById(R.id.retake).performClick();
        assertFalse(shown(third, R.id.ok));
        assertTrue(shown(third, R.id.clickpic));
        assertEquals(0, third.photoCount);
        assertFalse(shown(third, R.id.imageView2));
        assertEquals("", third.getSharedPreferences("storypreference", 0).getString("Story0", ""));
    }

    @Test
    public void galleryPickIsCroppedSavedAndShown() throws Exception {
        ThirdActivity third = open(R.id.newstory);
        third.findViewById(R.id.selectGallary).performClick();
        // The next intent the camera screen started, here the gallery pick.
        Intent pick = Stories.started(third);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File chosen = Stories.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "chosen.jpg"),
                Stories.encode(Stories.picture(1200, 900), Bitmap.CompressFormat.JPEG));
        // The chosen file comes back as though the gallery had returned it.
        shadowOf(third).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        Stories.runTasks(background);
        Bitmap photo = saved(0);
        int height = third.getWindowManager().getDefaultDisplay().getHeight();
        // A gallery photo is cropped to 3/8 by 6/8 of the display height; a display 800 high gives
        // 300 by 600.
        assertEquals(height * 3 / 8, photo.getWidth());
        assertEquals(height * 6 / 8, photo.getHeight());
        assertNotNull(((ImageView) third.findViewById(R.id.imageView1)).getDrawable());
        assertEquals(1, third.photoCount);

        // A photo stored on its side with a centred square keeps the square's shape once upright.
        Bitmap square = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        // A white picture with a black 300 by 300 square in the middle, since a new Paint draws
        // black.
        square.eraseColor(Color.WHITE);
        new Canvas(square).drawRect(450, 300, 750, 600, new Paint());
        File turned = Stories.write(new File(chosen.getParent(), "turned.jpg"), Stories.encode(square, Bitmap.CompressFormat.JPEG));
        ExifInterface exif = new ExifInterface(turned.getPath());
        // ROTATE_90 means the picture has to be turned upright before cropping.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        third.findViewById(R.id.selectGallary).performClick();
        shadowOf(third).receiveResult(Stories.started(third), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(turned)));
        Stories.runTasks(background);
        photo = saved(1);
        // Dark pixels are counted along the middle row and middle column; counts within 4 of each
        // other mean the square was not stretched, and high > 0 means it is in the crop at all.
        int wide = 0;
        int high = 0;
        for (int x = 0; x < photo.getWidth(); x++) {
            wide += Color.red(photo.getPixel(x, photo.getHeight() / 2)) < 128 ? 1 : 0;
        }
        for (int y = 0; y < photo.getHeight(); y++) {
            high += Color.red(photo.getPixel(photo.getWidth() / 2, y)) < 128 ? 1 : 0;
        }
        assertTrue(wide + " by " + high, high > 0 && Math.abs(wide - high) <= 4);
    }

    @Test
    public void switchCameraFlashCycleAndFocus() {
        ThirdActivity third = open(R.id.newstory);
        // The back camera, id 0, opens first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        third.findViewById(R.id.choosecamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        // The flash starts at auto, and each button steps on to the next mode, auto then on then
        // off then auto, showing the button for the new mode.
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, third.camera.getParameters().getFlashMode());
        third.findViewById(R.id.autoflash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, third.camera.getParameters().getFlashMode());
        assertTrue(shown(third, R.id.onflash));
        third.findViewById(R.id.onflash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, third.camera.getParameters().getFlashMode());
        third.findViewById(R.id.offflash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, third.camera.getParameters().getFlashMode());
        assertTrue(shown(third, R.id.autoflash));

        // A tap on the preview asks the camera to focus.
        third.findViewById(R.id.surface).performClick();
        assertTrue(shadowOf(third.camera).hasRequestedAutoFocus());
    }

    @Test
    public void finishAtTwoPhotosOpensEditScreen() {
        ThirdActivity third = open(R.id.newstory);
        capture(third);
        third.findViewById(R.id.ok).performClick();
        // With a single photo, finish starts nothing.
        third.findViewById(R.id.finish).performClick();
        assertNull(Stories.started(third));
        capture(third);
        third.findViewById(R.id.ok).performClick();
        assertTrue(shown(third, R.id.finish));
        third.findViewById(R.id.finish).performClick();
        Intent edit = Stories.started(third);
        assertEquals(FourthActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra("photos", 0));
        // The edit screen gets the crop size scaled by 3/4; a crop width of 300 becomes 225.
        assertEquals(ThirdActivity.cropWidth * 3 / 4, edit.getIntExtra("cutomizedWidth", 0));
        assertEquals(ThirdActivity.cropHeight * 3 / 4, edit.getIntExtra("cutomizedHeight", 0));
        assertTrue(third.isFinishing());
    }

    @Test
    public void fifthPhotoOpensEditScreen() {
        ThirdActivity third = open(R.id.newstory);
        // Five photos are accepted and no finish click follows, so the fifth OK alone has to open
        // the edit screen.
        for (int i = 0; i < 5; i++) {
            capture(third);
            third.findViewById(R.id.ok).performClick();
        }
        // The fifth photo is saved as Story04.
        assertNotNull(saved(4));
        Intent edit = Stories.started(third);
        assertEquals(FourthActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(5, edit.getIntExtra("photos", 0));
    }

    @Test
    public void continueClosesAndBackWithoutPhotoClearsStory() {
        ThirdActivity third = open(R.id.newstory);
        // Continue closes the screen.
        third.findViewById(R.id.countinue).performClick();
        assertTrue(third.isFinishing());

        // Rebuilt with the same intent, the screen now finds story "0" in savedStories.
        ThirdActivity again = Robolectric.buildActivity(ThirdActivity.class, third.getIntent()).setup().get();
        assertEquals("0", again.getSharedPreferences("storypreference", 0).getString("savedStories", ""));
        // Back with no photo taken removes every entry from storypreference.
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(again.getSharedPreferences("storypreference", 0).getAll().isEmpty());
    }

    @Test
    public void resumeRestoresThumbnailsFromRecordAndFiles() throws Exception {
        // Two saved 120 by 240 photos with a record that counts two.
        Stories.tempPhotos(2, 120, 240);
        RuntimeEnvironment.getApplication().getSharedPreferences("storypreference", 0).edit()
                .putString("savedStories", "0").putString("Story0", "2 2 MyCollegeLife back off").commit();
        ThirdActivity third = open(R.id.old);
        assertEquals(2, third.photoCount);
        assertTrue(((ImageView) third.findViewById(R.id.imageView2)).getDrawable() instanceof BitmapDrawable);
        assertTrue(shown(third, R.id.imageView3));
        assertTrue(shown(third, R.id.finish) && shown(third, R.id.countinue));
        // Idling the main looper lets layout run before the finish button's position is read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        third.findViewById(R.id.finish).getLocationOnScreen(at);
        // The finish button's right edge lies within the window.
        assertTrue(at[0] + third.findViewById(R.id.finish).getWidth() <= third.getWindow().getDecorView().getWidth());
        third.findViewById(R.id.finish).performClick();
        Intent edit = Stories.started(third);
        // 120 * 3/4 = 90 and 240 * 3/4 = 180.
        assertEquals(90, edit.getIntExtra("cutomizedWidth", 0));
        assertEquals(180, edit.getIntExtra("cutomizedHeight", 0));
    }

    @Test
    public void resumingFullStoryGoesStraightToEditing() throws Exception {
        Stories.tempPhotos(5, 120, 240);
        RuntimeEnvironment.getApplication().getSharedPreferences("storypreference", 0).edit()
                .putString("savedStories", "0").putString("Story0", "5 5 MyCollegeLife back off").commit();
        SecondActivity menu = Robolectric.buildActivity(SecondActivity.class).setup().get();
        menu.findViewById(R.id.old).performClick();
        ThirdActivity third = Robolectric.buildActivity(ThirdActivity.class, Stories.started(menu)).setup().get();
        // With five photos already saved, the screen starts the edit screen while it is created,
        // without any click.
        Intent edit = Stories.started(third);
        assertEquals(FourthActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(5, edit.getIntExtra("photos", 0));
        assertTrue(third.isFinishing());
    }
}
