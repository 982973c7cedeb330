package com.bramerel.filter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader
{
    private BitmapLoader() {
    }

    /**
     * Decodes a drawable, sampled down by powers of two while it stays at least width by height.
     */
    public static Bitmap load(final Resources res, final int id, final int width, final int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        int sample = 1;
        // Doubling stops when the next halving would take either side below the request; for 400
        // by 120 asked at 50 by 10, sample 8 gives 50 by 15, and 16 would give 25 wide.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(res, id, options);
    }
}
