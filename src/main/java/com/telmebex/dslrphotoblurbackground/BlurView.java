/*
 * doBlur copies the bitmap's pixels into one row-major array and runs blurLines twice, first along
 * the rows and then down the columns of that result. It builds a fresh ARGB_8888 bitmap from the
 * outcome. Each pass writes into a new array, so no pass reads a pixel it has already changed.
 */
package com.telmebex.dslrphotoblurbackground;

import android.graphics.Bitmap;

/**
 * Box blur: every pixel becomes the mean of the pixels within radius of it, first along its row
 * and then along its column, with the edge pixels repeated beyond the border.
 */
public class BlurView {

    /**
     * Returns a new bitmap of the same size; the bitmap that it is given stays as it was, even
     * where the caller allows it to be reused.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        int[] pix = new int[w * h];
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // The first pass treats the h rows as lines of w pixels that are 1 apart. The second pass
        // treats the w columns of that result as lines of h pixels that are w apart. Together they
        // give about the mean of the square of side 2·radius+1 around each pixel.
        pix = blurLines(pix, h, w, w, 1, radius);
        pix = blurLines(pix, w, h, 1, w, radius);
        return Bitmap.createBitmap(pix, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Blurs each of count lines of the given length; a line starts lineStep after the one
     * before it, and its pixels lie step apart.
     */
    private static int[] blurLines(int[] src, int count, int length, int lineStep, int step, int radius) {
        int[] out = new int[src.length];
        int n = 2 * radius + 1;
        for (int line = 0; line < count; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = i - radius; k <= i + radius; k++) {
                    // Indices below 0 or past length-1 are clamped, so a window that runs off the
                    // edge counts the edge pixel again; e.g. radius 2 at i=0 reads positions 0, 0,
                    // 0, 1, 2.
                    int c = src[start + Math.min(length - 1, Math.max(0, k)) * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                // Each channel sum is divided by n and truncated; e.g. radius 1 over reds 10, 20,
                // 31 gives 61/3 = 20. Radius 0 makes n 1 and copies every pixel unchanged.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
