package com.bramerel.filter.image.color;

public final class ColorMath
{
    private ColorMath() {
    }

    /**
     * Limits a channel value to 0..255.
     */
    public static int clamp(final int c) {
        // For example, -12 becomes 0 and 300 becomes 255.
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }
}
