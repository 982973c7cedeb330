/*
 * Converts one colour between packed-channel RGB and a hue, saturation and brightness triple using
 * the six-sector hexcone formulas. rgbToHsb writes into a caller-supplied array of at least three
 * floats, and hsbToRgb returns a packed opaque colour, so a caller can convert, shift a component
 * and convert back.
 */
package com.bramerel.filter;

/**
 * Converts between RGB channels (0..255) and hue, saturation and brightness, with the hue in
 * radians (0 to 2π) and the other two in 0..1.
 */
public final class ColorConverter
{
    private static final double TURN = 2 * Math.PI;

    private ColorConverter() {
    }

    public static void rgbToHsb(final int r, final int g, final int b, final float[] hsb) {
        final int max = Math.max(r, Math.max(g, b));
        final int min = Math.min(r, Math.min(g, b));
        final float delta = max - min;
        float hue = 0.0f;
        // A grey has delta 0, keeps hue 0 and skips the divisions by delta.
        if (delta > 0) {
            if (max == r) {
                hue = (g - b) / delta;
            } else if (max == g) {
                hue = 2 + (b - r) / delta;
            } else {
                hue = 4 + (r - g) / delta;
            }
            // Only the red branch can go negative, when blue exceeds green; for r=255, g=0, b=128
            // the hue is -0.502 and becomes 5.498.
            if (hue < 0) {
                hue += 6;
            }
        }
        // Sector units 0..6 become radians; pure green gives 2 and so 2π/3.
        hsb[0] = (float) (hue * TURN / 6);
        hsb[1] = max == 0 ? 0.0f : delta / max;
        hsb[2] = max / 255.0f;
    }

    /**
     * Returns the packed opaque RGB; a hue outside 0..2π is taken modulo one turn.
     */
    public static int hsbToRgb(final float hue, final float saturation, final float brightness) {
        // The double modulo folds negatives into one turn: -π/3 becomes 5π/3, so h is 5.
        double h = (hue % TURN + TURN) % TURN * 6 / TURN;
        // The % 6 folds an h that rounds up to exactly 6 back into sector 0.
        final int sector = (int) h % 6;
        final double f = h - Math.floor(h);
        final double v = brightness;
        final double p = v * (1 - saturation);
        final double q = v * (1 - saturation * f);
        final double t = v * (1 - saturation * (1 - f));
        double r, g, b;
        switch (sector) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        // Alpha is always 0xFF here, and each channel is rounded to the nearest of 0..255.
        return 0xFF000000 | (int) Math.round(r * 255) << 16 | (int) Math.round(g * 255) << 8 | (int) Math.round(b * 255);
    }
}
