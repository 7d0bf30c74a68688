/*
 * Cuts the sharp layer with synthetic strokes and checks where the blur shows through, both on the
 * live flEditor and in the frame that Save writes to Utils.bytearray. The brush panel sets the
 * width of later strokes. Undo and redo move the last stroke off and back on.
 */
package com.telmebex.dslrphotoblurbackground;

import static com.telmebex.dslrphotoblurbackground.AppDriver.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.SeekBar;

import com.winsontan520.WScratchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Scratching the sharp layer away, the brush size, undo and redo. */
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {

    /**
     * Pressing Save finishes the editor, so this is only called as a test's last step.
     */
    private static Bitmap savedFrame(Splash_Main_EditActivity editor) throws InterruptedException {
        click(editor, R.id.okbtn);
        return BitmapFactory.decodeByteArray(Utils.bytearray, 0, Utils.bytearray.length);
    }

    @Test
    public void aStrokeShowsTheBlurAlongItAndTheRestStaysSharp() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        stroke(editor.findViewById(R.id.scratch_view), 100, 600, 270);
        Bitmap screen = screen(editor.flEditor);
        // The stroke row turns smooth while a row 120 px away stays sharp.
        assertTrue(blurred(screen, 300, 270));
        assertTrue(sharp(screen, 300, 150));

        Bitmap frame = savedFrame(editor);
        // The frame is checked at rows slightly above the screen rows: 262 for 270 and 146 for
        // 150.
        assertTrue(blurred(frame, 290, 262));
        assertTrue(sharp(frame, 290, 146));
    }

    @Test
    public void theSliderSetsTheWidthOfTheNextStroke() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        WScratchView scratch = editor.findViewById(R.id.scratch_view);
        View slider = editor.findViewById(R.id.sliderview);
        SeekBar seekBar = editor.findViewById(R.id.slider_view_seek_bar);
        stroke(scratch, 100, 600, 100);
        click(editor, R.id.size);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The seek bar opens at the current brush width.
        assertEquals(scratch.mRevealSize, seekBar.getProgress());
        // Opening the panel empties the stroke list, yet row 100 stays smooth, so the earlier cut
        // outlasts its path.
        assertTrue(scratch.mPathList.isEmpty());
        assertTrue(blurred(screen(editor.flEditor), 300, 100));

        // The drag goes to the seek bar itself, from half to a tenth of its width. On release, the
        // new width reaches the scratch view and the panel closes.
        stroke(seekBar, seekBar.getWidth() / 2f, seekBar.getWidth() / 10f, seekBar.getHeight() / 2f);
        assertTrue(seekBar.getProgress() < 15);
        assertEquals(seekBar.getProgress(), scratch.mRevealSize);
        assertEquals(View.GONE, slider.getVisibility());
        stroke(scratch, 100, 600, 300);
        Bitmap screen = screen(editor.flEditor);
        assertTrue(blurred(screen, 300, 300));
        // With a width under 15 and a round cap centred on row 300, the cut reaches less than 7.5
        // px down, so row 312, 12 px away, stays sharp.
        assertTrue(sharp(screen, 300, 312));

        click(editor, R.id.size);
        click(editor, R.id.ib_brush_size_reject);
        assertEquals(View.GONE, slider.getVisibility());
    }

    @Test
    public void undoTakesTheLastStrokeOffAndRedoPutsItBack() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        // With no strokes, undo and redo only show a toast.
        click(editor, R.id.undo);
        assertEquals("Can't Undo More", ShadowToast.getTextOfLatestToast());
        click(editor, R.id.redo);
        assertEquals("Can't Redo More", ShadowToast.getTextOfLatestToast());

        View scratch = editor.findViewById(R.id.scratch_view);
        stroke(scratch, 100, 600, 150);
        stroke(scratch, 100, 600, 400);
        assertTrue(blurred(screen(editor.flEditor), 300, 400));
        click(editor, R.id.undo);
        // Undo must invalidate the scratch view so that the removed stroke disappears.
        assertTrue(scratch.isDirty());
        assertTrue(sharp(screen(editor.flEditor), 300, 400));
        click(editor, R.id.redo);
        assertTrue(scratch.isDirty());
        assertTrue(blurred(screen(editor.flEditor), 300, 400));
        // Only the row-150 stroke is left, so in the frame row 146 is smooth and row 389, which
        // stands for screen row 400, is sharp.
        click(editor, R.id.undo);
        Bitmap frame = savedFrame(editor);
        assertTrue(blurred(frame, 290, 146));
        assertTrue(sharp(frame, 290, 389));
    }
}
