/*
 * Static fields last as long as the process, so each screen reads what the one before it wrote;
 * nothing here copies or clears them.
 */
package com.telmebex.dslrphotoblurbackground;

import android.graphics.Bitmap;

/**
 * Hands data between the screens: the picked photo (bits), the bitmap that the thumbnails are
 * made from (tempbitmap) and the saved frame as PNG bytes (bytearray).
 */
public class Utils {
    public static Bitmap bits, tempbitmap;
    public static int height;
    public static byte[] bytearray;
}
