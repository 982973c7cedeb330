/*
 * Shared setup for the screen tests. It mounts external storage, swaps the AsyncTask executor for
 * a paused one, and writes two-colour PNG pictures into the app's folders under CameraStory. It
 * also builds the edit screen from saved temp photos and reads the intents that activities start.
 * Work queued on the paused executor runs only when runTasks is called.
 */
package com.gl.twincamera.picstory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Test helpers: storage, pictures, and the background work of AsyncTasks. */
final class Stories {
    private Stories() {
    }

    /**
     * Call before building any activity: AsyncTasks go to the returned executor and wait there, so
     * the caller must keep it to run them.
     */
    static PausedExecutorService mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    static File dir(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "CameraStory/" + name);
        // The result of mkdirs is ignored, so an existing folder is fine.
        dir.mkdirs();
        return dir;
    }

    /** A picture whose left half is red and right half blue. */
    static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // For width 300 the blue rectangle covers x from 150 to 300, leaving 0 to 150 red.
        canvas.drawRect(width / 2f, 0, width, height, blue);
        return bitmap;
    }

    static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 95 matters only for lossy formats.
        bitmap.compress(format, 95, out);
        return out.toByteArray();
    }

    static File write(File file, byte[] bytes) throws IOException {
        // try-with-resources closes the stream even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Story00.png ... in TempSplitPhotos, as the camera screen saves them. */
    static void tempPhotos(int count, int width, int height) throws IOException {
        for (int i = 0; i < count; i++) {
            // For two photos the names are Story00.png and Story01.png.
            write(new File(dir("TempSplitPhotos"), "Story0" + i + ".png"),
                    encode(picture(width, height), Bitmap.CompressFormat.PNG));
        }
    }

    /** Runs the queued background work and then what it posted to the main thread. */
    static void runTasks(PausedExecutorService background) {
        background.runAll();
        // Idling the main looper afterwards delivers what the finished tasks posted, such as their
        // onPostExecute.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The edit screen as the camera screen opens it after two photos of 120 by 240. */
    static FourthActivity editScreen() throws IOException {
        tempPhotos(2, 120, 240);
        // Extras as the camera screen passes them: two photos, with cutomizedWidth 90 and
        // cutomizedHeight 180.
        Intent intent = new Intent().putExtra("photos", 2).putExtra("cutomizedWidth", 90).putExtra("cutomizedHeight", 180);
        intent.setClassName("com.gl.twincamera.picstory", FourthActivity.class.getName());
        return Robolectric.buildActivity(FourthActivity.class, intent).setup().get();
    }

    static Intent started(Activity activity) {
        // Pops the next started intent off the activity's queue, or returns null when none is
        // left, so each call consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }
}
