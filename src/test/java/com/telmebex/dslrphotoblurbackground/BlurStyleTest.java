/*
 * Opens the editor, works the blur panel and the Gray, Original and Reset buttons, and then judges
 * the imglow background and the composed flEditor with the roughness thresholds. Thumbnails are
 * read straight from the filter layout's cells. The last test calls BlurView.doBlur on its own,
 * outside any screen.
 */
package com.telmebex.dslrphotoblurbackground;

import static com.telmebex.dslrphotoblurbackground.AppDriver.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.winsontan520.WScratchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The blur styles and the Gray, Original and Reset buttons. */
@RunWith(RobolectricTestRunner.class)
public class BlurStyleTest {

    @Test
    public void eachOfTheTenStylesBlursThePhotoItsOwnWay() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        View strip = editor.findViewById(R.id.include_filter_sliderview);
        ViewGroup thumbs = editor.findViewById(R.id.filterlayout);
        // The load-time background is kept to show that a picked style replaces it and that Reset
        // brings it back.
        Bitmap average = shown(editor.imglow);
        click(editor, R.id.blur);
        assertEquals(View.VISIBLE, strip.getVisibility());

        List<String> labels = new ArrayList<>();
        List<Bitmap> images = new ArrayList<>();
        // Each cell holds its image at index 0 and its label at 1. Every image is compared with
        // all the earlier ones, so ten cells take 0+1+...+9 = 45 sameAs checks, and any two equal
        // styles fail.
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) thumbs.getChildAt(i);
            labels.add(((TextView) cell.getChildAt(1)).getText().toString());
            ImageView image = (ImageView) cell.getChildAt(0);
            assertTrue(image.getLayoutParams().width > 0);
            for (Bitmap other : images) {
                assertFalse(shown(image).sameAs(other));
            }
            images.add(shown(image));
        }
        assertEquals(Arrays.asList("Average", "Normal", "Box V", "Stack", "Box H",
                "Smart", "Glossy", "Vertical", "Iris", "Star"), labels);

        ((ViewGroup) thumbs.getChildAt(7)).getChildAt(0).performClick();
        // Cell 7 is Vertical in the label order above; picking it closes the strip and swaps the
        // background.
        await();
        assertEquals(View.GONE, strip.getVisibility());
        Bitmap vertical = shown(editor.imglow);
        assertFalse(vertical.sameAs(average));
        assertTrue(blurred(vertical, 300, 260));
        // The new blur lies under the untouched sharp layer, so the composed view stays sharp.
        assertTrue(sharp(screen(editor.flEditor), 300, 270));

        click(editor, R.id.blur);
        // Cancel with no style picked also closes the strip.
        click(editor, R.id.ib_filter_cancel);
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void grayMakesAStrokeShowGrey() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        click(editor, R.id.gray);
        stroke(editor.findViewById(R.id.scratch_view), 100, 600, 270);
        Bitmap screen = screen(editor.flEditor);
        // Row 270 lies on the stroke from x 100 to 600; there each pair of channels may differ by
        // at most 2. Row 150, off the stroke, keeps the sharp photo.
        for (int x = 300; x < 340; x++) {
            int c = screen.getPixel(x, 270);
            assertTrue(Math.abs(Color.red(c) - Color.green(c)) < 3 && Math.abs(Color.green(c) - Color.blue(c)) < 3);
        }
        assertTrue(sharp(screen, 300, 150));
    }

    @Test
    public void grayAfterOriginalStillFlattensTheChosenBlur() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        click(editor, R.id.blur);
        ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.filterlayout)).getChildAt(1)).getChildAt(0).performClick();
        // Cell 1 is Normal.
        await();
        click(editor, R.id.original);
        stroke(editor.findViewById(R.id.scratch_view), 100, 600, 270);
        click(editor, R.id.gray);
        // Gray pressed while Original is showing must still give a smooth image along the stroke,
        // not the sharp photo that Original put there.
        assertTrue(blurred(screen(editor.flEditor), 300, 270));
    }

    @Test
    public void originalMakesAStrokeShowTheSharpPhoto() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        click(editor, R.id.original);
        // assertSame requires the background to be the editor's mybits object itself, not a copy.
        assertSame(editor.mybits, shown(editor.imglow));
        stroke(editor.findViewById(R.id.scratch_view), 100, 600, 270);
        assertTrue(sharp(screen(editor.flEditor), 300, 270));
    }

    @Test
    public void resetDropsStrokesAndStylesForTheAverageBlur() throws Exception {
        Splash_Main_EditActivity editor = openEditor();
        WScratchView scratch = editor.findViewById(R.id.scratch_view);
        Bitmap average = shown(editor.imglow);
        click(editor, R.id.gray);
        stroke(scratch, 100, 600, 270);
        click(editor, R.id.reset_button);
        // Reset must empty the stroke list and bring back a background pixel-equal to the
        // load-time blur, not the grey one.
        assertTrue(scratch.mPathList.isEmpty());
        assertTrue(shown(editor.imglow).sameAs(average));
        assertTrue(sharp(screen(editor.flEditor), 300, 270));
    }

    @Test
    public void doBlurReturnsANewBlurAndLeavesItsInputAlone() throws Exception {
        Bitmap photo = android.graphics.BitmapFactory.decodeFile(photo().getPath());
        Bitmap input = photo.copy(Bitmap.Config.ARGB_8888, true);
        // Radius 6 averages 13 pixels per pass, about six of the 2 px blocks each way. Passing
        // true for reuse must still leave the input equal to the photo.
        Bitmap blur = BlurView.doBlur(input, 6, true);
        assertTrue(input.sameAs(photo));
        assertEquals(1400, blur.getWidth());
        assertEquals(1050, blur.getHeight());
        assertTrue(blurred(blur, 300, 300));
    }
}
