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
     * Arguments are offsets from 1, so 0 leaves a channel unchanged and -1 zeroes it; e.g. 0.5
     * scales red by 1.5.
     */
    public RgbAdjust(final float n, final float n2, final float n3) {
        this.redScale = 1.0f + n;
        this.greenScale = 1.0f + n2;
        this.blueScale = 1.0f + n3;
    }
    
    public final int adjustColor(int a) {
        final int n = a & 0xFF000000;
        final int n2 = (a >> 16 & 0xFF);
        final int n3 = (a >> 8 & 0xFF);
        final int n4 = a & 0xFF;
        // Each scaled channel is truncated toward zero before clamping, so 100 * 1.5 gives 150 and
        // 200 * 1.5 is clamped.
        final int a2 = ColorMath.clamp((int)(n2 * this.redScale));
        final int a3 = ColorMath.clamp((int)(n3 * this.greenScale));
        a = ColorMath.clamp((int)(n4 * this.blueScale));
        // Alpha is carried over unchanged from the input pixel.
        return a | (n | (a2 << 16 | a3 << 8));
    }
    
    @Override
    public final String toString() {
        return "Colors/Adjust RGB...";
    }
}
