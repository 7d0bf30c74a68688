package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.jhlabs.image.BoxBlurFilter;

/**
 * Stand-in for the native blur library, which no registry serves: two box blur passes of
 * com.jhlabs:filters, which together weigh the pixels near the centre most, as a stack blur does.
 */
public class StackBlur {

    /** Returns a blurred copy; the bitmap that it is given stays as it was. */
    public static Bitmap blurNativelyPixels(Bitmap original, int radius, boolean canReuseInBitmap) {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = AndroidUtils.filter(new BoxBlurFilter(radius, radius, 2),
                AndroidUtils.bitmapToIntArray(original), width, height);
        // canReuseInBitmap is ignored; when it is true, the library blurs the given bitmap in
        // place.
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
