package com.bramerel.filter;

/**
 * Per-channel operations on 0..255 values; the first argument is the base, the second the layer
 * laid over it, and every result stays in 0..255.
 */
public final class ColorOps
{
    private ColorOps() {
    }

    /**
     * Perceived brightness, weighted 0.299, 0.587 and 0.114.
     */
    public static int luma(final int r, final int g, final int b) {
        // Integer weights over 1000: white gives 255 * 1000 / 1000 = 255, and pure green outweighs
        // pure red.
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /**
     * Overlay: multiplies in the base's dark half and screens in its light half.
     */
    public static int blend(final int base, final int layer) {
        if (base < 128) {
            // Doubled multiply, for example 100 and 50 give 39, below the base.
            return 2 * base * layer / 255;
        }
        // Doubled screen, so a base of 255 always stays 255.
        return 255 - 2 * (255 - base) * (255 - layer) / 255;
    }

    public static int screen(final int base, final int layer) {
        return 255 - (255 - base) * (255 - layer) / 255;
    }

    public static int mix(final int base, final int layer) {
        return (base + layer) / 2;
    }

    public static int lighten(final int base, final int layer) {
        return Math.max(base, layer);
    }

    /**
     * Colour burn: darkens the base by the layer; a black layer gives black.
     */
    public static int burn(final int base, final int layer) {
        // Checked first so the division below never divides by zero.
        if (layer == 0) {
            return 0;
        }
        // Negative results clip to 0; for example, 30 and 100 give 255 - 573, which becomes 0.
        return Math.max(0, 255 - (255 - base) * 255 / layer);
    }

    /**
     * Soft light: a dark layer darkens and a light one lightens the base, more gently than blend.
     */
    public static int soften(final int base, final int layer) {
        // A layer of 128 leaves the base within 1, because 90 gives (-31 + 23040) / 255 = 90; 0
        // darkens and 255 lightens.
        return ((255 - 2 * layer) * base * base / 255 + 2 * layer * base) / 255;
    }
}
