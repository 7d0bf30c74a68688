/*
 * Acts as a user under Robolectric. It saves a fixed random photo to a temp PNG and answers the
 * home screen's pick request with it. It opens the edit screen that follows and pumps the main
 * looper until loading ends. Strokes go in as synthetic touches, views are drawn into bitmaps, and
 * the roughness of a row decides whether a spot counts as sharp or blurred.
 */
package com.telmebex.dslrphotoblurbackground;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** Uses the app as a person would: picks a photo on the home screen, touches and looks. */
class AppDriver {

    /** A 1400x1050 photo of random 2 px colour blocks: rough where sharp, smooth where blurred. */
    static File photo() throws Exception {
        int[] pixels = new int[1400 * 1050];
        // The fixed seed makes the photo the same on every run, so the thresholds judge the same
        // pixels in every test.
        Random random = new Random(7);
        for (int y = 0; y < 1050; y += 2) {
            for (int x = 0; x < 1400; x += 2) {
                int colour = 0xff000000 | random.nextInt(0x1000000);
                for (int i = 0; i < 4; i++) {
                    // i/2 picks the row and i%2 the column within the block, so i = 0..3 writes
                    // (x,y), (x+1,y), (x,y+1), (x+1,y+1). Both sizes are even, so no block crosses
                    // the border.
                    pixels[(y + i / 2) * 1400 + x + i % 2] = colour;
                }
            }
        }
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the block edges survive into the file the app decodes.
            Bitmap.createBitmap(pixels, 1400, 1050, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the home screen's button and answers the photo pick with the file. */
    static Intent pick(HomeActivity home, File photo) {
        ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(home);
        // The first started intent is the pick request. Answering it runs onActivityResult, and
        // the next started intent is what that started: the edit screen, or null when the photo
        // was refused.
        Intent pick = shadow.getNextStartedActivity();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return shadow.getNextStartedActivity();
    }

    /** The edit screen as the home screen opens it, loaded. */
    static Splash_Main_EditActivity openEditor() throws Exception {
        Intent edit = pick(Robolectric.setupActivity(HomeActivity.class), photo());
        Splash_Main_EditActivity editor =
                Robolectric.buildActivity(Splash_Main_EditActivity.class, edit).setup().get();
        await();
        return editor;
    }

    /** Runs the main looper until the latest progress dialog has closed. */
    static void await() throws InterruptedException {
        // Each round runs the looper's pending tasks and then sleeps 10 ms so that work off the
        // main thread can move on; 3000 rounds allow about 30 s. When no dialog was ever shown, it
        // returns after the first round.
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("still loading");
    }

    static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Waiting after every click means any loading a button starts has ended before the caller
        // looks.
        await();
    }

    /** A finger stroke from (x1, y) to (x2, y) on the view. */
    static void stroke(View view, float x1, float x2, float y) {
        long t = SystemClock.uptimeMillis();
        // All events share down time t, and their event times rise by 1 ms. The ten moves advance
        // in equal steps, so 100 to 600 passes x = 150, 200, ..., 600.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
        for (int i = 1; i <= 10; i++) {
            float x = x1 + (x2 - x1) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x2, y, 0));
    }

    /** What the view shows. */
    static Bitmap screen(View view) {
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Mean step between neighbouring pixels along 40 px of row y from x: high when sharp. */
    static int roughness(Bitmap bitmap, int x, int y) {
        int sum = 0;
        for (int i = x; i < x + 40; i++) {
            // Pixel i is compared with i+1, so columns x to x+40 must lie inside the bitmap.
            int a = bitmap.getPixel(i, y), b = bitmap.getPixel(i + 1, y);
            // The three channel gaps are summed and then averaged over the 40 pairs; e.g. every
            // pair differing by 30 in red alone gives 30.
            sum += Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                    + Math.abs(Color.blue(a) - Color.blue(b));
        }
        return sum / 40;
    }

    /**
     * Between 25 and 40 a row is neither sharp nor blurred, so the value 30 above fails both
     * checks.
     */
    static boolean sharp(Bitmap bitmap, int x, int y) {
        return roughness(bitmap, x, y) > 40;
    }

    static boolean blurred(Bitmap bitmap, int x, int y) {
        return roughness(bitmap, x, y) < 25;
    }
}
