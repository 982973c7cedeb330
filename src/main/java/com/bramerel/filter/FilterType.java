/*
 * Applies one of a fixed set of photo filters to an Android Bitmap, with each enum constant
 * supplying its own version of four hooks. applyFilter first picks the bitmap to work on: either
 * the caller's mutable bitmap or a fresh ARGB_8888 copy. It then either hands that bitmap whole to
 * the shared EffectHelper through applyPass, or runs prepare, a row-by-row
 * getPixel/computePixel/setPixel loop, and then release. Texture-based constants load a drawable
 * scaled to the bitmap's size in prepare, sample it at the same x and y in computePixel, and
 * recycle it in release. The static init must run first, because until it sets the context and
 * effect engine, applyFilter returns its input unchanged.
 */
package com.bramerel.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.gl.twincamera.picstory.R;
import com.bramerel.filter.image.color.ColorMath;
import com.bramerel.filter.image.color.HsbAdjust;
import com.bramerel.filter.image.color.RgbAdjust;

/**
 * Each constant passes customPass to the constructor: true routes applyFilter to applyPass, and
 * false routes it to the prepare/computePixel/release sequence. The hooks of the route a constant
 * does not take are still implemented, but applyFilter never calls them for that constant.
 */
public enum FilterType {

    /**
     * Identity filter whose prepare returns 1, so applyFilter returns right after the copy step.
     * filter() therefore yields an unchanged ARGB_8888 copy, and applyFilter(b, true) leaves b as
     * it was.
     */
    NORMAL(false) {

        @Override
        protected final int prepare(Bitmap b) {
            return 1;
        }

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            // Repacking a, r, g, b with Color.argb gives back the packed input, e.g. a=255,
            // r=0x33, g=0x66, b=0x99 yields 0xFF336699.
            return Color.argb(a, r, g, b);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },
    /**
     * Replaces all three colour channels with one value from ColorOps.luma and keeps alpha. It
     * needs no setup, so prepare returns 0 and the pixel loop runs.
     */
    GRAYSCALE(false) {

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            int lu = ColorOps.luma(r, g, b);
            // Writing lu to red, green and blue gives a gray of that level; with lu = 100 the
            // result is argb(a, 100, 100, 100).
            return Color.argb(a, lu, lu, lu);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * First of the constants built with customPass true. applyFilter calls only applyPass, which
     * hands the whole bitmap to the shared EffectHelper, so prepare, computePixel and release are
     * never reached from applyFilter here.
     */
    ADORABLE(true) {

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final void applyPass(Bitmap b) {
            // applyFilter only gets here after init has set appContext, and init creates
            // effectEngine in that same call.
            effectEngine.applyEffect(b, EffectHelper.EffectType.ADORABLE);
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            // This 0 is never written to the bitmap, since applyFilter skips the pixel loop for
            // customPass constants.
            return 0;
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Delegates in one call to EffectHelper with the ANTIQUE effect type. applyFilter returns the
     * same bitmap reference afterwards, so whatever the helper changes in it is the result.
     */
    ANTIQUE(true) {

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final void applyPass(Bitmap b) {
            effectEngine.applyEffect(b, EffectHelper.EffectType.ANTIQUE);
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            return 0;
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Delegating constant for EffectType.CHARMING; its prepare and release returning 0 have no
     * effect on applyFilter.
     */
    CHARMING(true) {

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final void applyPass(Bitmap b) {
            effectEngine.applyEffect(b, EffectHelper.EffectType.CHARMING);
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            return 0;
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Delegating constant for EffectType.CUTE, taking the same applyPass-only route as ADORABLE.
     */
    CUTE(true) {

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final void applyPass(Bitmap b) {
            effectEngine.applyEffect(b, EffectHelper.EffectType.CUTE);
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            return 0;
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Delegating constant for EffectType.DAZZLING; the bitmap it receives is already mutable,
     * either the caller's or the ARGB_8888 copy.
     */
    DAZZLING(true) {

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final void applyPass(Bitmap b) {
            effectEngine.applyEffect(b, EffectHelper.EffectType.DAZZLING);
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            return 0;
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Delegating constant for EffectType.DELIGHTFUL.
     */
    DELIGHTFUL(true) {

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final void applyPass(Bitmap b) {
            effectEngine.applyEffect(b, EffectHelper.EffectType.DELIGHTFUL);
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            return 0;
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Delegating constant for EffectType.FASCINATING.
     */
    FASCINATING(true) {

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final void applyPass(Bitmap b) {
            effectEngine.applyEffect(b, EffectHelper.EffectType.FASCINATING);
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            return 0;
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Last of the eight delegating constants; every constant after it is built with customPass
     * false and goes through the pixel loop.
     */
    PASSIONATE(true) {

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final void applyPass(Bitmap b) {
            effectEngine.applyEffect(b, EffectHelper.EffectType.PASSIONATE);
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            return 0;
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Texture overlay filter. prepare loads _texture_1 at the bitmap's size, computePixel blends
     * each channel with the texture pixel at the same position and then shifts the colour with an
     * RgbAdjust, and release frees the texture.
     */
    MOMENTOUS(false) {

        // Held only between prepare and release of one applyFilter call. Because an enum constant
        // is a single instance, this field is shared by every call made on MOMENTOUS.
        private Bitmap lut;
        // Scratch values rewritten on each computePixel call; as fields rather than locals they
        // also live on the shared constant.
        private int textureRed, textureGreen, textureBlue;
        private RgbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            // BitmapLoader.load receives the target width and height. The rescale below then
            // forces the exact size, since computePixel reads lut at every (x, y) of the bitmap.
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._texture_1, w, h);
            // The false flag turns off bilinear filtering, so the texture is resized by
            // nearest-neighbour sampling.
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            // On a size mismatch the texture is dropped and -1 returned, which makes applyFilter
            // skip both the pixel loop and release; release would otherwise call recycle on a null
            // lut.
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }

            // Built anew on every prepare with the arguments 0.1, 0.0 and -0.1. Together with the
            // texture id, these three numbers are what set MOMENTOUS apart from _CT_3, PRECIOUS
            // and RUST, which share its code shape.
            adjust = new RgbAdjust(0.1f, 0.0f, -0.1f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            // The incoming packed pixel s is not read; the parameter is reused to hold the texture
            // pixel at the same coordinates.
            s = lut.getPixel(x, y);
            // Shift-and-mask extraction matches Color.red/green/blue: for s = 0xFF336699 it gives
            // 0x33, 0x66 and 0x99, and the texture's alpha is ignored.
            textureRed = (s >> 16) & 0xff;
            textureGreen = (s >> 8) & 0xff;
            textureBlue = s & 0xff;

            int R = r, G = g, B = b;
            // Each image channel is combined with the matching texture channel through
            // ColorOps.blend, with the image value as the first operand.
            R = ColorOps.blend(R, textureRed);
            G = ColorOps.blend(G, textureGreen);
            B = ColorOps.blend(B, textureBlue);

            // Source alpha is carried through unchanged, and the RgbAdjust then runs on the
            // repacked blended colour.
            s = Color.argb(a, R, G, B);
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            // release runs only after a successful prepare, so lut is non-null here; clearing the
            // field afterwards drops the reference to the recycled bitmap.
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Same texture blend as MOMENTOUS but with _texture_2, and the blended colour is returned as
     * is, with no RgbAdjust step.
     */
    SUNSET(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(), R.drawable._texture_2,
                    w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            // Failure leaves lut null and returns -1, so SUNSET's release is never reached with
            // nothing to recycle.
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = (s >> 16) & 0xff;
            textureGreen = (s >> 8) & 0xff;
            textureBlue = s & 0xff;

            int R = r, G = g, B = b;
            R = ColorOps.blend(R, textureRed);
            G = ColorOps.blend(G, textureGreen);
            B = ColorOps.blend(B, textureBlue);

            // The result keeps the source alpha; the texture's alpha channel plays no part.
            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Texture blend with _texture_3, followed by an RgbAdjust built from 0.0, -0.1 and 0.1.
     */
    _CT_3(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;
        private RgbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(), R.drawable._texture_3,
                    w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }

            adjust = new RgbAdjust(0.0f, -0.1f, 0.1f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = (s >> 16) & 0xff;
            textureGreen = (s >> 8) & 0xff;
            textureBlue = s & 0xff;

            int R = r, G = g, B = b;
            R = ColorOps.blend(R, textureRed);
            G = ColorOps.blend(G, textureGreen);
            B = ColorOps.blend(B, textureBlue);

            s = Color.argb(a, R, G, B);
            // The adjustment runs last, on the packed colour produced by the texture blend.
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Texture blend with _texture_4 and no further adjustment; its code matches SUNSET's except
     * for the drawable.
     */
    ATTRACTIVE(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(), R.drawable._texture_4,
                    w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = (s >> 16) & 0xff;
            textureGreen = (s >> 8) & 0xff;
            textureBlue = s & 0xff;

            int R = r, G = g, B = b;
            R = ColorOps.blend(R, textureRed);
            G = ColorOps.blend(G, textureGreen);
            B = ColorOps.blend(B, textureBlue);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Texture blend with _texture_5, then RgbAdjust(0.1, 0.0, 0.1).
     */
    PRECIOUS(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;
        private RgbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._texture_5, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }

            adjust = new RgbAdjust(0.1f, 0.0f, 0.1f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = (s >> 16) & 0xff;
            textureGreen = (s >> 8) & 0xff;
            textureBlue = s & 0xff;

            int R = r, G = g, B = b;
            R = ColorOps.blend(R, textureRed);
            G = ColorOps.blend(G, textureGreen);
            B = ColorOps.blend(B, textureBlue);

            s = Color.argb(a, R, G, B);
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Texture blend with _texture_6, then RgbAdjust(0.0, 0.0, 0.5). That third argument is the
     * largest among the four texture-plus-adjust constants, whose values are -0.1, 0.1, 0.1 and
     * 0.5.
     */
    RUST(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;
        private RgbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._texture_6, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }

            adjust = new RgbAdjust(0.0f, 0.0f, 0.5f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = (s >> 16) & 0xff;
            textureGreen = (s >> 8) & 0xff;
            textureBlue = s & 0xff;

            int R = r, G = g, B = b;
            R = ColorOps.blend(R, textureRed);
            G = ColorOps.blend(G, textureGreen);
            B = ColorOps.blend(B, textureBlue);

            s = Color.argb(a, R, G, B);
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Reverses the usual order: the original packed pixel first goes through RgbAdjust(0.0, 0.0,
     * -0.5), and each adjusted channel is then blended with the untouched source channel.
     */
    SUNSHINE(false) {

        private RgbAdjust adjust;
        private int adjustedRed, adjustedGreen, adjustedBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            adjust = new RgbAdjust(0.0f, 0.0f, -0.5f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            // Unlike in the texture filters, s here is the source pixel handed in by applyFilter,
            // so adjustColor sees the image's own colour and alpha.
            s = adjust.adjustColor(s);
            adjustedRed = Color.red(s);
            adjustedGreen = Color.green(s);
            adjustedBlue = Color.blue(s);

            int R = adjustedRed, G = adjustedGreen, B = adjustedBlue;
            // The adjusted value is the first operand and the original channel the second.
            R = ColorOps.blend(R, r);
            G = ColorOps.blend(G, g);
            B = ColorOps.blend(B, b);

            // Alpha comes from the a parameter, not from the adjusted pixel.
            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Constant-colour filter with no setup or texture. Red and green go through ColorOps.lighten
     * with 0xf7, and blue with 0x88, with the constant as the first operand.
     */
    DUSK(false) {

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            int R = r, G = g, B = b;

            R = ColorOps.lighten(0xf7, R);
            G = ColorOps.lighten(0xf7, G);
            B = ColorOps.lighten(0x88, B);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Blends each channel with itself, then with the fixed values 0xf9, 0xf9 and 0x82, clamps the
     * results, and finishes with an HsbAdjust built from -0.2, 0.0 and -0.3.
     */
    _SZ_3(false) {

        private HsbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            adjust = new HsbAdjust(-0.2f, 0.0f, -0.3f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            int R = r, G = g, B = b;
            // R starts equal to r, so this step feeds the same value to both operands of blend.
            R = ColorOps.blend(R, r);
            G = ColorOps.blend(G, g);
            B = ColorOps.blend(B, b);

            R = ColorOps.blend(R, 0xf9);
            G = ColorOps.blend(G, 0xf9);
            B = ColorOps.blend(B, 0x82);

            // ColorMath.clamp is applied before packing because Color.argb shifts and ORs the four
            // components without masking them.
            s = Color.argb(a, ColorMath.clamp(R), ColorMath.clamp(G),
                    ColorMath.clamp(B));
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Texture blend using the _tex_color_overlay drawable, with no adjustment step.
     */
    GEM(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_color_overlay, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = (s >> 16) & 0xff;
            textureGreen = (s >> 8) & 0xff;
            textureBlue = s & 0xff;

            int R = r, G = g, B = b;
            R = ColorOps.blend(R, textureRed);
            G = ColorOps.blend(G, textureGreen);
            B = ColorOps.blend(B, textureBlue);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Builds the output from luminance alone. lu from ColorOps.luma is blended with itself and
     * then screened with 0xf9, 0xf9 and 0x82, so the source hue is lost before the final
     * HsbAdjust(0.0, 1.0, 1.0).
     */
    _GOLDEN(false) {

        private int lu;
        private HsbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            adjust = new HsbAdjust(0.0f, 1.0f, 1.0f);

            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            lu = ColorOps.luma(r, g, b);
            lu = ColorOps.blend(lu, lu);
            // R, G and B are initialised from the source, but all three are overwritten below, so
            // only lu reaches the result.
            int R = r, G = g, B = b;
            R = ColorOps.screen(0xf9, lu);
            G = ColorOps.screen(0xf9, lu);
            B = ColorOps.screen(0x82, lu);

            s = Color.argb(a, R, G, B);
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Same luminance-and-screen steps as _GOLDEN, returned without the HSB adjustment.
     */
    _OLDPHOTO(false) {

        private int lu;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {

            lu = ColorOps.luma(r, g, b);
            lu = ColorOps.blend(lu, lu);
            int R = r, G = g, B = b;
            R = ColorOps.screen(0xf9, lu);
            G = ColorOps.screen(0xf9, lu);
            B = ColorOps.screen(0x82, lu);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * First of the space-texture filters. Each channel is screened with the texture channel, and
     * the screened value is then mixed back with the original source channel through ColorOps.mix.
     */
    DISCO(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_disco, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            // These filters read the texture with Color.red/green/blue rather than shifts; for an
            // ARGB int both give the same 0–255 values.
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            // The second operand is the source channel r, while R already holds the screen result,
            // so the mix combines the screened and unscreened values.
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_galaxy; apart from the drawable, its code is
     * the same as DISCO's.
     */
    GALAXY(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_galaxy, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_horizon.
     */
    HORIZON(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_horizon, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_lensflare; as with the others, a texture that
     * cannot be scaled to the bitmap's size leaves the copy unfiltered.
     */
    LENSFLARE(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_lensflare, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_skylight.
     */
    SKYLIGHT(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_skylight, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_spacie.
     */
    SPACIE(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_spacie, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_starfield.
     */
    STARFIELD(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_starfield, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_starry.
     */
    STARRY(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_starry, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_universe.
     */
    UNIVERSE(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_universe, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-and-mix texture filter over _tex_space_vibrant, the last of the space-texture set.
     */
    VIBRANT(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            int w = b.getWidth();
            int h = b.getHeight();
            lut = BitmapLoader.load(appContext.getResources(),
                    R.drawable._tex_space_vibrant, w, h);
            lut = Bitmap.createScaledBitmap(lut, w, h, false);
            if (lut.getWidth() != w || lut.getHeight() != h) {
                lut = null;
                return -1;
            }
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = Color.red(s);
            textureGreen = Color.green(s);
            textureBlue = Color.blue(s);

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);
            R = ColorOps.mix(R, r);
            G = ColorOps.mix(G, g);
            B = ColorOps.mix(B, b);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Screen-only texture filter with no mix step, whose prepare loads nothing.
     */
    _COLORFUL(false) {

        private Bitmap lut;
        private int textureRed, textureGreen, textureBlue;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            // Only checks lut. While lut is null it returns -1, and applyFilter then returns the
            // bitmap without running the pixel loop or release.
            return lut == null ? -1 : 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            s = lut.getPixel(x, y);
            textureRed = (s >> 16) & 0xff;
            textureGreen = (s >> 8) & 0xff;
            textureBlue = s & 0xff;

            int R = r, G = g, B = b;
            R = ColorOps.screen(R, textureRed);
            G = ColorOps.screen(G, textureGreen);
            B = ColorOps.screen(B, textureBlue);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            // Recycles and clears lut, so after one successful run the next prepare returns -1
            // until lut is set again.
            lut.recycle();
            lut = null;
            return 0;
        }

    },

    /**
     * Blends luminance with each channel, luminance first, then applies RgbAdjust(0.1, 0.0, -0.1),
     * the same arguments MOMENTOUS uses.
     */
    OLDPHOTO(false) {

        private int lu;
        private RgbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            adjust = new RgbAdjust(0.1f, 0.0f, -0.1f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            lu = ColorOps.luma(r, g, b);
            int R = r, G = g, B = b;
            R = ColorOps.blend(lu, R);
            G = ColorOps.blend(lu, G);
            B = ColorOps.blend(lu, B);

            s = Color.argb(a, R, G, B);
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Combines luminance with each channel through ColorOps.soften, then applies RgbAdjust(0.5,
     * 0.2, 0).
     */
    GOLDEN(false) {

        private int lu;
        private RgbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            adjust = new RgbAdjust(0.5f, 0.2f, 0f);

            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            lu = ColorOps.luma(r, g, b);
            int R = r, G = g, B = b;
            R = ColorOps.soften(lu, R);
            G = ColorOps.soften(lu, G);
            B = ColorOps.soften(lu, B);

            s = Color.argb(a, R, G, B);
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Two stages per channel: a blend with luminance, then ColorOps.burn against the fixed values
     * 0x84, 0x1a and 0x7e; there is no setup and no adjustment.
     */
    _EFFECT_29(false) {

        private int lu;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            lu = ColorOps.luma(r, g, b);
            int R = r, G = g, B = b;
            R = ColorOps.blend(R, lu);
            G = ColorOps.blend(G, lu);
            B = ColorOps.blend(B, lu);

            R = ColorOps.burn(R, 0x84);
            G = ColorOps.burn(G, 0x1a);
            B = ColorOps.burn(B, 0x7e);

            return Color.argb(a, R, G, B);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Blends each channel with a fixed colour (0xa7, 0x8b, 0x2a) and then applies RgbAdjust(0.2,
     * 0.1, 1.0); no luminance or texture is read.
     */
    VIVID(false) {

        private RgbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            adjust = new RgbAdjust(0.2f, 0.1f, 1.0f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            int R = r, G = g, B = b;
            R = ColorOps.blend(R, 0xa7);
            G = ColorOps.blend(G, 0x8b);
            B = ColorOps.blend(B, 0x2a);

            s = Color.argb(a, R, G, B);
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            return 0;
        }

    },

    /**
     * Same luminance blend as OLDPHOTO; only the RgbAdjust arguments differ, here 0.2, 0.0 and
     * 1.0.
     */
    ROMANTIC(false) {

        private int lu;
        private RgbAdjust adjust;

        @Override
        protected final void applyPass(Bitmap b) {
        }

        @Override
        protected final int prepare(Bitmap b) {
            adjust = new RgbAdjust(0.2f, 0.0f, 1.0f);
            return 0;
        }

        @Override
        protected final int computePixel(int x, int y,
                                         int s, int a, int r, int g, int b) {
            lu = ColorOps.luma(r, g, b);
            int R = r, G = g, B = b;
            R = ColorOps.blend(lu, R);
            G = ColorOps.blend(lu, G);
            B = ColorOps.blend(lu, B);

            s = Color.argb(a, R, G, B);
            return adjust.adjustColor(s);
        }

        @Override
        protected final int release() {
            return 0;
        }

    };

    /**
     * Shared by every delegating constant; created by init and read only in their applyPass
     * methods.
     */
    protected static EffectHelper effectEngine;
    /**
     * Set by init. applyFilter treats null as not initialised and returns its input untouched, and
     * the texture constants use it to reach the app's resources.
     */
    private static Context appContext;
    /**
     * Fixed per constant at construction and true for exactly the eight EffectHelper constants.
     */
    private boolean customPass;

    private FilterType(boolean customPass) {
        this.customPass = customPass;
    }

    /**
     * Always filters a copy, so the caller's bitmap is left as it was. If the copy fails with
     * OutOfMemoryError, the same reference comes back unfiltered.
     */
    public final Bitmap filter(Bitmap bitmap) {
        return applyFilter(bitmap, false);
    }

    // When the flag is set the bitmap is filtered in place (only if mutable),
    // otherwise a mutable ARGB_8888 copy is filtered and returned.
    public final Bitmap applyFilter(Bitmap bitmap, boolean inPlace) {
        // A null bitmap comes back as null, and a missing context means init has not run, so no
        // filtering is attempted.
        if (appContext == null || bitmap == null) {
            return bitmap;
        }

        if (inPlace) {
            // An immutable bitmap cannot take setPixel, so an in-place request on one returns it
            // untouched.
            if (!bitmap.isMutable()) {
                return bitmap;
            }
        } else {
            try {
                // The copy is both mutable and ARGB_8888, which gives setPixel and the
                // EffectHelper a writable 32-bit bitmap whatever the source config.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (OutOfMemoryError oome) {
                // Only OutOfMemoryError is caught, and the unfiltered source is returned.
                return bitmap;
            }
        }

        if (customPass) {
            applyPass(bitmap);
        } else {
            // A non-zero result from prepare skips the per-pixel pass.
            if (prepare(bitmap) != 0) {
                return bitmap;
            }

            // Width and height are read after the copy. Texture constants sized their lut from
            // this same bitmap in prepare, so every (x, y) below is in range for both.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Row-major traversal with one getPixel and one setPixel per pixel; a 1000×800 bitmap
            // means 800,000 computePixel calls.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int p = bitmap.getPixel(x, y);
                    int a = Color.alpha(p);
                    int r = Color.red(p);
                    int g = Color.green(p);
                    int b = Color.blue(p);

                    // p is passed both packed and split into channels. Texture constants overwrite
                    // the packed parameter, while SUNSHINE feeds it to its adjustment.
                    int c = computePixel(x, y, p, a, r, g, b);
                    bitmap.setPixel(x, y, c);
                }
            }

            // Reached only when prepare returned 0, and its return value is ignored.
            release();
        }

        return bitmap;
    }

    /**
     * Returns 0 to allow the pixel loop and release; any other value makes applyFilter return
     * early.
     */
    protected abstract int prepare(Bitmap bitmap);

    /**
     * Whole-bitmap hook, called only for customPass constants.
     */
    protected abstract void applyPass(Bitmap bitmap);

    /**
     * x and y are the pixel position, s is the packed ARGB pixel, and a, r, g, b are its channels,
     * each 0–255. The returned int is written back with setPixel.
     */
    protected abstract int computePixel(int x, int y,
                                        int s, int a, int r, int g, int b);

    /**
     * Called once after the pixel loop to free what prepare set up.
     */
    protected abstract int release();

    /**
     * Must run before any filtering; calling it again replaces the context and creates a new
     * EffectHelper.
     */
    public static void init(Context context) {
        appContext = context;
        effectEngine = new EffectHelper(context);
    }

}
