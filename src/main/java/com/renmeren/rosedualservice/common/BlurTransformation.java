/*
 * Blurs with two separable passes. transform copies the pixels out, blur runs once along rows into
 * a scratch array and once along columns back, and the result is written into a pooled bitmap of
 * the source's own size. Equality, hashCode and the disk cache key all depend only on the radius,
 * so Glide reuses cached output only for the same radius.
 */
package com.renmeren.rosedualservice.common;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that returns a box-blurred copy of the bitmap with the given radius.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.renmeren.rosedualservice.common.BlurTransformation";

    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] temp = new int[pixels.length];
        // Row pass: each of height lines holds width pixels one apart, with lines width apart. The
        // column pass below swaps these roles, reading temp and writing back into pixels.
        blur(pixels, temp, width, height, 1, width);
        blur(temp, pixels, height, width, width, 1);
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One pass of a box blur along lines of the image: each line has length pixels, step apart,
     * and lines start lineStep apart. Edges repeat the outermost pixel.
     */
    private void blur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        // Number of pixels averaged per output, 2r+1; radius 1 gives 3.
        int window = mRadius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            // The channel sums are primed with the window around index 0, and clamp repeats the
            // first pixel for the positions before it.
            long a = 0, r = 0, g = 0, b = 0;
            for (int i = -mRadius; i <= mRadius; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0..255 despite the sign bit.
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            // Sliding window: write the average, then add the pixel entering on the right and drop
            // the one leaving on the left. For radius 1 and a channel of 10, 40, 70, this gives
            // sums 60, 120, 180 and outputs 20, 40, 60; the division truncates.
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / window) << 24 | (int) (r / window) << 16
                        | (int) (g / window) << 8 | (int) (b / window);
                int add = in[start + clamp(i + mRadius + 1, length) * step];
                int remove = in[start + clamp(i - mRadius, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xFF) - ((remove >> 16) & 0xFF);
                g += ((add >> 8) & 0xFF) - ((remove >> 8) & 0xFF);
                b += (add & 0xFF) - (remove & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(length - 1, i));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mRadius * 1000;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + mRadius).getBytes(StandardCharsets.UTF_8));
    }
}
