/*
 * Checks the saved-story gallery from start to finish. One 300 by 200 PNG is written where saved
 * stories live and the save counter is set. The story menu's gallery button then leads to a grid
 * with one cell, tapping that cell opens the full-screen viewer on the same file, and the back
 * button closes the gallery.
 */
package com.gl.twincamera.picstory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void gridOfSavedStoriesOpensTappedOneFullScreen() throws Exception {
        Stories.mountStorage();
        File story = Stories.write(new File(Stories.dir("CameraStories"), "MyStory1.png"),
                Stories.encode(Stories.picture(300, 200), Bitmap.CompressFormat.PNG));
        // A counter of "2" in savestorypreference is what makes the menu show its gallery button,
        // as the story menu tests also check.
        RuntimeEnvironment.getApplication().getSharedPreferences("savestorypreference", 0).edit()
                .putString("counter", "2").commit();
        SecondActivity menu = Robolectric.buildActivity(SecondActivity.class).setup().get();
        menu.findViewById(R.id.gallerybutton).performClick();
        GallaryScreenActivity gallery = Robolectric.buildActivity(GallaryScreenActivity.class, Stories.started(menu)).setup().get();

        GridView grid = gallery.findViewById(R.id.gallarygrid);
        assertEquals(1, grid.getAdapter().getCount());
        // The adapter is asked for a fresh cell with a throwaway parent, so the cell's image can
        // be checked without laying out the grid.
        ImageView cell = grid.getAdapter().getView(0, null, new FrameLayout(gallery)).findViewById(R.id.splitpicture);
        assertNotNull(cell.getDrawable());

        grid.performItemClick(null, 0, 0);
        Intent open = Stories.started(gallery);
        assertEquals(ImageViewActivity.class.getName(), open.getComponent().getClassName());
        // Canonical paths are compared because the extra and the written file may spell the same
        // path differently.
        assertEquals(story.getCanonicalPath(), new File(open.getStringExtra("imgview")).getCanonicalPath());
        ImageViewActivity full = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
        // An intrinsic width of 300 shows the viewer loaded the written picture at its own width.
        assertEquals(300, ((ImageView) full.findViewById(R.id.img_img_view)).getDrawable().getIntrinsicWidth());

        gallery.findViewById(R.id.backbutton).performClick();
        assertTrue(gallery.isFinishing());
    }
}
