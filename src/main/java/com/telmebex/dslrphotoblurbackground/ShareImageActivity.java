/*
 * Reads a file path from the imageID extra and shows the decoded file above a Share button. A
 * click sends that same path as a file Uri through a chooser of ACTION_SEND targets.
 */
package com.telmebex.dslrphotoblurbackground;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Shows the saved JPEG whose path comes in the "imageID" extra and shares it.
 */
public class ShareImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is final because the click listener reads it later.
        final String path = getIntent().getStringExtra("imageID");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        // Height 0 with weight 1 gives the image all the height the button leaves.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button share = new Button(this);
        share.setText("Share");
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                // The type is fixed and is never read from the file.
                send.setType("image/jpeg");
                send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(send, "Share"));
            }
        });
        layout.addView(share);
        setContentView(layout);
    }
}
