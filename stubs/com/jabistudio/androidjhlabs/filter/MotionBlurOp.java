package com.jabistudio.androidjhlabs.filter;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;

/**
 * Stand-in for the Android port of the JH Labs filters, which no registry serves: the filter of
 * com.jhlabs:filters of the same name, over ARGB pixel arrays.
 */
public class MotionBlurOp extends com.jhlabs.image.MotionBlurOp {

    public MotionBlurOp(float distance, float angle, float rotation, float zoom) {
        super(distance, angle, rotation, zoom);
    }

    public int[] filter(int[] pixels, int width, int height) {
        return AndroidUtils.filter(this, pixels, width, height);
    }
}
