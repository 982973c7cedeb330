/*
 * Scales the red, green and blue channels of a packed ARGB color by per-channel factors, leaving
 * alpha unchanged.
 */
package com.bramerel.filter.image.color;

public final class RgbAdjust
{
    public float redScale;
    public float greenScale;
    public float blueScale;
    
    public RgbAdjust() {
        this(0.0f, 0.0f, 0.0f);
    }
    
    /**
     * Arguments are offsets from 1: passing red 0.5 gives a scale of 1.5, so a red of 200 becomes
     * 300 before ColorMath.clamp; the no-argument form leaves every channel unscaled.
     */
    public RgbAdjust(final float red, final float green, final float blue) {
        this.redScale = 1.0f + red;
        this.greenScale = 1.0f + green;
        this.blueScale = 1.0f + blue;
    }
    
    public final int adjustColor(final int argb) {
        final int alpha = argb & 0xFF000000;
        final int red = (argb >> 16 & 0xFF);
        final int green = (argb >> 8 & 0xFF);
        final int blue = argb & 0xFF;
        // The int cast truncates toward zero, so 100 * 1.005 = 100.5 gives 100.
        final int scaledRed = ColorMath.clamp((int)(red * this.redScale));
        final int scaledGreen = ColorMath.clamp((int)(green * this.greenScale));
        final int scaledBlue = ColorMath.clamp((int)(blue * this.blueScale));
        return scaledBlue | (alpha | (scaledRed << 16 | scaledGreen << 8));
    }
    
    @Override
    public final String toString() {
        return "Colors/Adjust RGB...";
    }
}
