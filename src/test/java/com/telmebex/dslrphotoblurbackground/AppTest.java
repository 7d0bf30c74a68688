/*
 * Drives whole user paths: picking a photo into the edit screen, refusing a file that is not an
 * image, loading behind a dialog, saving to the final screen, the two-press back exit and sharing.
 * Each test builds its own activities. Utils and bmOut are static, though, so they may still hold
 * what an earlier test in the same process left.
 */
package com.telmebex.dslrphotoblurbackground;

import static com.telmebex.dslrphotoblurbackground.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The start, the load, save, back and share. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void pickingAPhotoOpensTheEditScreenWithIt() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Peeking leaves the pick request in the queue instead of taking it off.
        Intent pick = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Intent edit = pick(home, photo());
        assertEquals(Splash_Main_EditActivity.class.getName(), edit.getComponent().getClassName());
        Splash_Main_EditActivity editor =
                Robolectric.buildActivity(Splash_Main_EditActivity.class, edit).setup().get();
        await();
        // The 1400x1050 photo must reach the editor at half size each way: 1400/2 = 700 and 1050/2
        // = 525.
        assertEquals(700, editor.mybits.getWidth());
        assertEquals(525, editor.mybits.getHeight());
        // Before any stroke, the sharp layer covers the whole editor, so row 270 reads as sharp.
        assertTrue(sharp(screen(editor.flEditor), 300, 270));
    }

    @Test
    public void aFileThatIsNoPhotoIsRefused() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        File text = File.createTempFile("note", ".txt");
        Files.write(text.toPath(), "no photo".getBytes());
        // Null means onActivityResult started nothing once the text file failed to decode.
        assertNull(pick(home, text));
        assertEquals("Can't open this photo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingMakesTheGreyCopyThenShowsThePhotoSharpOnItsAverageBlur() throws Exception {
        Intent edit = pick(Robolectric.setupActivity(HomeActivity.class), photo());
        Splash_Main_EditActivity editor =
                Robolectric.buildActivity(Splash_Main_EditActivity.class, edit).setup().get();
        // This is read before await, so the Loading dialog must still be showing when setup
        // returns; the loading ends later on the looper.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Loading", shadowOf((ProgressDialog) loading).getMessage().toString());
        await();

        // bmOut is static and read through the class; a grey pixel has equal red, green and blue.
        int grey = Splash_Main_EditActivity.bmOut.getPixel(350, 260);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        Bitmap background = shown(editor.imglow);
        assertEquals(700, background.getWidth());
        // The background is smooth while the composed editor near the same spot is sharp, so the
        // sharp photo is drawn above it.
        assertTrue(blurred(background, 300, 260));
        assertTrue(sharp(screen(editor.flEditor), 300, 270));
    }

    @Test
    public void saveHandsTheFrameOnAndCloses() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        click(editor, R.id.okbtn);
        // Save both finishes the editor and starts the display screen. That screen must then show
        // exactly the bytes Save left in Utils.bytearray.
        assertTrue(editor.isFinishing());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(Display_Final_blur_activity.class.getName(), next.getComponent().getClassName());

        Bitmap frame = BitmapFactory.decodeByteArray(Utils.bytearray, 0, Utils.bytearray.length);
        assertEquals(700, frame.getWidth());
        assertEquals(525, frame.getHeight());
        assertTrue(sharp(frame, 290, 260));
        Display_Final_blur_activity display =
                Robolectric.buildActivity(Display_Final_blur_activity.class, next).setup().get();
        ImageView image = (ImageView) ((ViewGroup) display.findViewById(android.R.id.content)).getChildAt(0);
        // sameAs compares size, config and every pixel.
        assertTrue(shown(image).sameAs(frame));
    }

    @Test
    public void backClosesAPanelThenTwoPressesWithinTwoSecondsGoHome() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        click(editor, R.id.blur);
        click(editor, R.id.btn_back_back);
        // With the panel open, the first back press only hides the panel and shows the exit hint;
        // nothing is started.
        assertEquals(View.GONE, editor.findViewById(R.id.include_filter_sliderview).getVisibility());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        // Advancing the looper clock by 2100 ms lets the 2 s window lapse. The next press
        // therefore counts as a first press again, and only the one after it, with no time
        // passing, opens HomeActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        editor.onBackPressed();
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.onBackPressed();
        Intent home = shadowOf(editor).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void shareSendsTheSavedJpeg() throws Exception {
        File jpeg = File.createTempFile("saved", ".jpg");
        // These are PNG bytes under a .jpg name; decodeFile reads the content, not the suffix, so
        // the image is 1400 wide.
        Files.write(jpeg.toPath(), Files.readAllBytes(photo().toPath()));
        Intent open = new Intent().putExtra("imageID", jpeg.getPath());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, open).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1400, shown((ImageView) layout.getChildAt(0)).getWidth());
        layout.getChildAt(1).performClick();

        // createChooser wraps the send intent, which is read back out of EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.fromFile(jpeg), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
