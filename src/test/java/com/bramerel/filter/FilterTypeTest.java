/*
 * Robolectric tests for the filter package: whether FilterType returns a copy or changes the
 * bitmap in place, how an immutable bitmap is treated, BitmapLoader's sampling, the ColorOps
 * formulas at their edge values, and hue wrapping and channel clamping in HsbAdjust and RgbAdjust.
 * FilterType.init is called with the test application before every test. Most tests use a 40 by 30
 * bitmap filled with one colour, so a single pixel stands for the whole result.
 */
package com.bramerel.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.filter.image.color.HsbAdjust;
import com.bramerel.filter.image.color.RgbAdjust;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterTypeTest {
    /**
     * A mid-range colour, so no channel starts at 0 or 255 and any change shows.
     */
    private static final int COLOUR = Color.rgb(60, 120, 200);

    @Before
    public void setUp() {
        // Runs before each test, ahead of every FilterType call.
        FilterType.init(RuntimeEnvironment.getApplication());
    }

    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLOUR);
        return bitmap;
    }

    /** As FourthActivity calls it: a filtered copy of the size, the photo itself untouched. */
    private static void assertFiltersCopy(FilterType type) {
        Bitmap original = photo();
        Bitmap filtered = type.filter(original);
        assertNotSame(original, filtered);
        assertEquals(40, filtered.getWidth());
        assertEquals(30, filtered.getHeight());
        assertEquals(COLOUR, original.getPixel(3, 3));
        // The filter's name is the failure message, so a failure shows which filter left the pixel
        // unchanged.
        assertNotEquals(type.name(), COLOUR, filtered.getPixel(3, 3));
    }

    @Test
    public void textureFilterBlendsItsTextureIntoACopy() {
        assertFiltersCopy(FilterType.MOMENTOUS);
        assertFiltersCopy(FilterType.GALAXY);
    }

    @Test
    public void effectHelperFilterChangesACopy() {
        assertFiltersCopy(FilterType.PASSIONATE);
        assertFiltersCopy(FilterType.ANTIQUE);
    }

    @Test
    public void pixelFilterInPlaceKeepsBitmapAndSize() {
        Bitmap bitmap = photo();
        assertSame(bitmap, FilterType.DUSK.applyFilter(bitmap, true));
        // (39, 29) is the last pixel, so the whole bitmap was processed.
        assertEquals(Color.rgb(0xf7, 0xf7, 200), bitmap.getPixel(39, 29));
        Bitmap effect = photo();
        assertSame(effect, FilterType.CUTE.applyFilter(effect, true));
        assertNotEquals(COLOUR, effect.getPixel(0, 0));
    }

    @Test
    public void immutableBitmapInPlaceIsLeftAlone() {
        // Passing false to copy gives an immutable bitmap; the test expects it back unchanged
        // rather than an exception.
        Bitmap fixed = photo().copy(Bitmap.Config.ARGB_8888, false);
        assertSame(fixed, FilterType.VIBRANT.applyFilter(fixed, true));
        assertEquals(COLOUR, fixed.getPixel(0, 0));
    }

    @Test
    public void textureLoaderSamplesDownButNotBelowTheSize() {
        // The loop keeps doubling the sample while both halved sides stay at or above 50 and 10;
        // the expected 50 wide shows that the width stopped it, and the height follows the
        // drawable's proportions.
        Bitmap texture = BitmapLoader.load(RuntimeEnvironment.getApplication().getResources(),
                com.gl.twincamera.picstory.R.drawable.btn_start, 50, 10);
        assertEquals(50, texture.getWidth());
        assertEquals(14, texture.getHeight());
    }

    @Test
    public void blendModes() {
        // blend(0, 200) takes the dark branch, 2*0*200/255 = 0; blend(255, 10) gives 255 -
        // 2*0*245/255 = 255.
        assertEquals(0, ColorOps.blend(0, 200));
        assertEquals(255, ColorOps.blend(255, 10));
        assertTrue(ColorOps.blend(100, 50) < 100 && ColorOps.blend(200, 220) > 200);
        assertEquals(255, ColorOps.screen(255, 3));
        assertEquals(90, ColorOps.screen(0, 90));
        assertEquals(150, ColorOps.mix(100, 200));
        assertEquals(200, ColorOps.lighten(200, 7));
        // burn(255, 40) is 255 - 0; burn(30, 100) is 255 - 225*255/100 = -318, which Math.max
        // raises to 0.
        assertEquals(255, ColorOps.burn(255, 40));
        assertEquals(0, ColorOps.burn(200, 0));
        assertEquals(0, ColorOps.burn(30, 100));
        // soften(90, 128): (255-256)*8100/255 truncates to -31, plus 2*128*90 = 23040, gives
        // 23009/255 = 90.
        assertTrue(Math.abs(ColorOps.soften(90, 128) - 90) <= 1);
        assertTrue(ColorOps.soften(90, 0) < 90 && ColorOps.soften(90, 255) > 90);
        // The weights sum to 1000, so white stays 255.
        assertEquals(255, ColorOps.luma(255, 255, 255));
        assertTrue(ColorOps.luma(0, 255, 0) > ColorOps.luma(255, 0, 0));
    }

    @Test
    public void hueRoundTripsAndWraps() {
        // Half alpha checks that HsbAdjust carries alpha through.
        int colour = 0x80000000 | 0x3C78C8;
        assertEquals(colour, new HsbAdjust(0f, 0f, 0f).adjustColor(colour));
        assertEquals(colour, new HsbAdjust((float) (2 * Math.PI), 0f, 0f).adjustColor(colour));
        assertEquals(colour, new HsbAdjust((float) (-2 * Math.PI), 0f, 0f).adjustColor(colour));
        // A third of a turn moves pure red to pure green.
        int shifted = new HsbAdjust((float) (2 * Math.PI / 3), 0f, 0f).adjustColor(0xFFFF0000);
        assertEquals(0xFF00FF00, shifted);
        assertEquals(0xFFFFFFFF, new HsbAdjust(0f, -1f, 1f).adjustColor(0xFF336699));
    }

    @Test
    public void rgbAdjustScalesAndClamps() {
        // Red 200 times 1.5 is 300 and clamps to 255, green is unscaled, and blue scaled by 0
        // drops to 0; alpha is kept.
        assertEquals(0xFFFF6400, new RgbAdjust(0.5f, 0f, -1f).adjustColor(0xFFC8647F));
        // Scaling every channel by -1 gives black while the 0x40 alpha survives.
        assertEquals(0x40000000, new RgbAdjust(-1f, -1f, -1f).adjustColor(0x40FFFFFF));
    }
}
