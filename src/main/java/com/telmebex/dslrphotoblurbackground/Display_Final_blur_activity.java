/*
 * Decodes Utils.bytearray once, on create, and shows it as the whole content. The array has to be
 * filled before this screen starts, since a null array throws at its length.
 */
package com.telmebex.dslrphotoblurbackground;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the saved frame, which the edit screen hands on as PNG bytes in Utils.bytearray.
 */
public class Display_Final_blur_activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeByteArray(Utils.bytearray, 0, Utils.bytearray.length));
        setContentView(image);
    }
}
