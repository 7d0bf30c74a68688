package com.jabistudio.androidjhlabs.filter.util;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * Stand-in for the Android port of the JH Labs filters, which no registry serves: it hands the
 * filtering on to com.jhlabs:filters, which works on java.awt images.
 */
public class AndroidUtils {

    /** The bitmap's ARGB pixels, row by row. */
    public static int[] bitmapToIntArray(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /** Runs a com.jhlabs filter over ARGB pixels and returns the filtered ones. */
    public static int[] filter(BufferedImageOp op, int[] pixels, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return op.filter(image, null).getRGB(0, 0, width, height, null, 0, width);
    }
}
