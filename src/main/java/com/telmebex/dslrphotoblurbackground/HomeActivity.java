/*
 * Offers one button that asks for an image with ACTION_PICK. When a photo comes back, it is
 * decoded and stored in Utils.bits, and the edit screen is started. A file that does not decode
 * gets a toast instead.
 */
package com.telmebex.dslrphotoblurbackground;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

/**
 * The start: lets the user pick a photo and opens the edit screen with it.
 */
public class HomeActivity extends Activity {
    static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button pick = new Button(this);
        pick.setText("Pick a photo");
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PHOTO);
            }
        });
        setContentView(pick);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, cancelled picks and results without an intent are all dropped without a
        // message.
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap photo = null;
        // The stream is closed in every case. An IOException leaves photo null, so it ends in the
        // same toast as a file that decodeStream cannot decode.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (photo == null) {
            Toast.makeText(this, "Can't open this photo", Toast.LENGTH_LONG).show();
            return;
        }
        // The bitmap travels through a static field, not through the intent, so it must be set
        // before the edit screen starts.
        Utils.bits = photo;
        startActivity(new Intent(this, Splash_Main_EditActivity.class));
    }
}
