/*
 * Recolours a mutable bitmap with one of a fixed set of presets. For each pixel the preset's
 * RgbAdjust runs first, its HsbAdjust runs on that result, and each channel is then soft-lit with
 * ColorOps.soften, using the adjusted colour as base and the preset's tint as layer. All pixels
 * are read into one array, changed, and written back in a single call.
 */
package com.bramerel.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.filter.image.color.HsbAdjust;
import com.bramerel.filter.image.color.RgbAdjust;

/**
 * Whole-bitmap colour treatments: each effect scales the channels, shifts hue, saturation and
 * brightness, then lays a tint over the result with a soft light.
 */
public final class EffectHelper
{
    /**
     * Each preset holds its two adjusters and a tint written as 0xRRGGBB; only the tint's red,
     * green and blue are read, so its zero alpha byte has no effect.
     */
    public enum EffectType {
        ADORABLE(new RgbAdjust(0.1f, 0.0f, 0.05f), new HsbAdjust(0.0f, 0.1f, 0.05f), 0xFFB6C1),
        ANTIQUE(new RgbAdjust(0.1f, 0.0f, -0.2f), new HsbAdjust(0.0f, -0.4f, 0.0f), 0xC8A165),
        CHARMING(new RgbAdjust(0.0f, 0.05f, 0.1f), new HsbAdjust(0.1f, 0.1f, 0.0f), 0xE6C3FF),
        CUTE(new RgbAdjust(0.15f, 0.05f, 0.1f), new HsbAdjust(-0.1f, 0.2f, 0.1f), 0xFFC0E0),
        DAZZLING(new RgbAdjust(0.1f, 0.1f, 0.1f), new HsbAdjust(0.0f, 0.3f, 0.15f), 0xFFF4B0),
        DELIGHTFUL(new RgbAdjust(0.0f, 0.1f, 0.0f), new HsbAdjust(0.2f, 0.15f, 0.05f), 0xB0FFD0),
        FASCINATING(new RgbAdjust(-0.1f, 0.0f, 0.2f), new HsbAdjust(-0.3f, 0.2f, 0.0f), 0x90A0FF),
        PASSIONATE(new RgbAdjust(0.3f, -0.1f, -0.1f), new HsbAdjust(0.0f, 0.25f, 0.0f), 0xFF5050);

        private final RgbAdjust rgb;
        private final HsbAdjust hsb;
        private final int tint;

        EffectType(final RgbAdjust rgb, final HsbAdjust hsb, final int tint) {
            this.rgb = rgb;
            this.hsb = hsb;
            this.tint = tint;
        }
    }

    /**
     * The context is neither read nor stored, so an instance carries no state between calls.
     */
    public EffectHelper(final Context context) {
    }

    /**
     * Changes the bitmap in place; it has to be mutable.
     */
    public final void applyEffect(final Bitmap bitmap, final EffectType type) {
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        // One int per pixel, so a 4000 by 3000 bitmap needs 12 million ints, about 48 MB, for the
        // duration of the call.
        final int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            // The order matters: the HSB shift works on the already scaled channels.
            final int c = type.hsb.adjustColor(type.rgb.adjustColor(pixels[i]));
            // Alpha comes from the adjusted colour, and only the colour channels go through the
            // soft light.
            pixels[i] = Color.argb(Color.alpha(c),
                    ColorOps.soften(Color.red(c), Color.red(type.tint)),
                    ColorOps.soften(Color.green(c), Color.green(type.tint)),
                    ColorOps.soften(Color.blue(c), Color.blue(type.tint)));
        }
        // The stride w matches getPixels so rows line up; Android's setPixels throws on an
        // immutable bitmap.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
