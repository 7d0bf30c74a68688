/*
 * Runs by hand rather than asserting results. It takes a photo path from the photo system property
 * and drives the home, edit and Save steps through AppDriver. It writes each screen's decor view
 * as a PNG under target/screens and prints each path.
 */
package com.telmebex.dslrphotoblurbackground;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on the photo named by -Dphoto and writes each screen as a PNG under target/.
 * Not part of the test suite: run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String photo = System.getProperty("photo");
        // Fails at once, with the hint, when the property is missing.
        assertNotNull("name a photo with -Dphoto=FILE", photo);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        write(home, "home");
        Intent edit = AppDriver.pick(home, new File(photo));
        // Null means the home screen could not decode the photo and started nothing.
        assertNotNull("the photo could not be opened", edit);
        Splash_Main_EditActivity editor =
                Robolectric.buildActivity(Splash_Main_EditActivity.class, edit).setup().get();
        AppDriver.await();
        write(editor, "edit");
        AppDriver.click(editor, R.id.okbtn);
        // The final screen is built without Save's intent, because it reads only Utils.bytearray,
        // which Save has just filled.
        write(Robolectric.setupActivity(Display_Final_blur_activity.class), "final");
    }

    private static void write(Activity activity, String name) throws Exception {
        // The path is relative to the working directory; a folder that already exists is fine.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            AppDriver.screen(activity.getWindow().getDecorView()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screens/" + name + ".png");
    }
}
