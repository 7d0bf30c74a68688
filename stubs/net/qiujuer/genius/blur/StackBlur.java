package net.qiujuer.genius.blur;

import android.graphics.Bitmap;

import com.jhlabs.image.BoxBlurFilter;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the native blur library, which no registry serves: two box blur passes of
 * com.jhlabs:filters, which together weigh the pixels near the centre most, as a stack blur does.
 */
public class StackBlur {

    /** Returns a blurred copy; the bitmap that it is given stays as it was. */
    public static Bitmap blurNativelyPixels(Bitmap original, int radius, boolean canReuseInBitmap) {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        image = new BoxBlurFilter(radius, radius, 2).filter(image, null);
        image.getRGB(0, 0, width, height, pixels, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
