/*
 * Shifts a packed ARGB color in HSB space by fixed hue, saturation and brightness offsets, keeping
 * the original alpha. Conversion in both directions goes through ColorConverter, using one scratch
 * array owned by the instance.
 */
package com.bramerel.filter.image.color;

import com.bramerel.filter.ColorConverter;

public final class HsbAdjust extends Adjuster
{
    public float hue;
	public float saturation;
	public float brightness;
    /**
     * Scratch buffer for hue, saturation and brightness, overwritten by every adjustColor call.
     */
    private float[] hsb;
    
    
    public HsbAdjust(final float hue, final float saturation, final float brightness) {
        this.hsb = new float[3];
        this.hue = hue;
        this.saturation = saturation;
        this.brightness = brightness;
    }
    
    HsbAdjust() {
        this(0.0f, 0.0f, 0.0f);
    }
    
    public final int adjustColor(final int argb) {
        final int alpha = argb & 0xFF000000;
        ColorConverter.rgbToHsb((argb >> 16 & 0xFF), (argb >> 8 & 0xFF), (argb & 0xFF), this.hsb);
        this.hsb[0] += this.hue;
        // Shift a negative hue back up by full turns
        while (this.hsb[0] < 0.0f) {
        	this.hsb[0] += 6.283185307179586;
        }
        // Saturation and brightness are clamped to 0..1 after the offset is added, e.g. 0.8 + 0.3
        // = 1.1 becomes 1.0, and 0.2 - 0.5 becomes 0.
        this.hsb[1] += this.saturation;
        if (this.hsb[1] < 0.0f) {
            this.hsb[1] = 0.0f;
        }
        else if (this.hsb[1] > 1.0) {
            this.hsb[1] = 1.0f;
        }
        this.hsb[2] += this.brightness;
        if (this.hsb[2] < 0.0f) {
            this.hsb[2] = 0.0f;
        }
        else if (this.hsb[2] > 1.0) {
            this.hsb[2] = 1.0f;
        }
        // The mask drops any alpha from the converted color so the input's alpha is put back.
        return alpha | (ColorConverter.hsbToRgb(this.hsb[0], this.hsb[1], this.hsb[2]) & 0xFFFFFF);
    }
    
    @Override
    public final String toString() {
        return "Colors/Adjust HSB...";
    }
}
