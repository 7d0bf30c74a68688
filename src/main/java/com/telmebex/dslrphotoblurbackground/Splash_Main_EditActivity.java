/*
 * Edits a photo as two stacked layers: imglow shows a processed background (the plain photo, a
 * blur or a greyscale copy), and a WScratchView above it holds a sharp layer along with the paths
 * the user draws on it. The working photo comes from Utils.bits and is resized so its long side is
 * 700 px, and every composite is built at that size. The original, gray, size, style and save
 * actions first flatten what is on screen into one bitmap: imglow's drawing cache with the scratch
 * view's bitmap drawn over it. Except on save, that bitmap becomes the new scratch layer, which
 * drops old paths and empties the redo stack. Blurs shrink the image to one eighth, run one of
 * several library filters, grow it back and leave the result in the static outputBitmap, which
 * callers then show in imglow. Startup runs loadimage, which builds the greyscale copy in bmOut
 * and applies the first blur; the tick button passes a PNG of the flattened result to the next
 * screen through Utils.bytearray.
 */
package com.telmebex.dslrphotoblurbackground;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.jabistudio.androidjhlabs.filter.BoxBlurFilter;
import com.jabistudio.androidjhlabs.filter.GaussianFilter;
import com.jabistudio.androidjhlabs.filter.MotionBlurOp;
import com.jabistudio.androidjhlabs.filter.SmartBlurFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.winsontan520.WScratchView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.qiujuer.genius.blur.StackBlur;

public class Splash_Main_EditActivity extends Activity implements View.OnClickListener {
    /**
     * Dialog id that loadimage passes to showDialog and dismissDialog; onCreateDialog builds the
     * spinner for it.
     */
    public static final int progress_bar_type = 0; // progress dialog
    /**
     * Redo stack: undo pushes the removed path here and redo moves the last one back. Each
     * flatten into a new scratch layer empties it.
     */
    public List<Path> undonePathList = new ArrayList<Path>();
    /**
     * blur_clicked is read by the gray listener. When it is true, the flatten paints outputBitmap
     * as its base; when it is false, it paints mybits. The blur button sets it, and gray, size and
     * reset clear it.
     */
    public boolean gry_clicked = false, gry_clicked_for_blur = false, blur_clicked = false, reset_clicked = false, size_clicked = false, color_clicked = false;
    public boolean isPhotosave;
    DisplayMetrics displayMetrics;
    /**
     * These bitmaps are static, so they are shared across instances of this activity and
     * overwritten by every call to scaleBitmap, doGreyscale, getResizedBitmap with res true and
     * blurr.
     */
    static Bitmap b, scaledBitmap, bmOut, outputBitmap;
    /**
     * mybits is the working photo after getResizedBitmap caps its long side at 700 px. bmp, bit
     * and imgoverbitmap hold the latest flatten composite, imglow's scaled cache and the scaled
     * scratch bitmap.
     */
    Bitmap mybits, savedbits, bit, bmp, imgoverbitmap;
    private Bitmap selectedImg;
    FrameLayout flEditor;
    ImageView back, save, reset, blur, undo, redo, gray, original, size, imglow;
    Camera mCamera = null;
    /**
     * neww and newh hold the editor frame size chosen in onCreate's layout pass; h and w hold
     * mybits' size.
     */
    int fl_width, fl_height, h, w, getheightofview, linwidth, linheight, neww, newh;
    int linbottomheight, linbottomwidth, linsliderheight, linslidermwidth;
    /**
     * The filter, thumbnail and save tasks all store their dialog here, each replacing the
     * previous one, so the dialog that gets dismissed is the one most recently assigned.
     */
    ProgressDialog pd;
    private WScratchView scratchView;
    MyDrawView myDrawView;
    /**
     * Thumbnail size in pixels, from the thumb_size integer resource read as dp.
     */
    private int wdpx, htpx;
    private FrameLayout pCameraLayout;
    private ZoomControls zoomControls;
    private ProgressDialog pDialog;
    private SeekBar brushSizeSeekBar;
    private boolean doubleBackToExitPressedOnce;
    private String applicationname;
    private File mGalleryFolder;
    private Uri mImageSavedUri;
    File file;
    String path, image;
    private HorizontalScrollView filter_hv;
    private LinearLayout ll_filter_hv;
    Animation Anim;
    LinearLayout Include_sliderview,  SliderView;
    boolean success;
    /**
     * Side in pixels of every square thumbnail cell. addBlurArtisticThumbToHs writes it in the
     * background, and its main-thread runnables read it.
     */
    int hMinus; 
    TextView text;
    private ImageButton ib_filter_cancel, ib_brush_size_reject;
    private LinearLayout Include_Effect_Filter, ll_slider_Effect_Filter;
    RelativeLayout rel;
    /**
     * With a scale of 1, Math.round(width * BITMAP_SCALE) returns the width unchanged, so
     * blurImage and blurr work at the input size.
     */
    private static final float BITMAP_SCALE = 1f;
    private static final float BLUR_RADIUS = 7.5f;
    /**
     * Runs when a strip thumbnail image is tapped. The view's tag is its strip index, and that
     * index selects the blurImage type.
     */
    View.OnClickListener onBlurArtisticClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are set from the loop index in addBlurArtisticThumbToHs, so vId is 0 to 9 for
            // strip items.
            int vId = Integer.parseInt("" + v.getTag());
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected void onPreExecute() {
                    pd = new ProgressDialog(Splash_Main_EditActivity.this);
                    pd.setMessage("Loading...");
                    pd.setCancelable(false);
                    pd.show();
                }

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Nothing runs here. The dialog from onPreExecute stays up while onPostExecute
                    // does the compositing and blur on the main thread.
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap result) {
                    // Flatten: the scratch bitmap and imglow's drawing cache are both scaled to
                    // mybits' size and stacked into a new bmp, so the blur starts from what the
                    // screen shows now.
                    imgoverbitmap = scratchView.getBitmap();
                    imgoverbitmap = scaleBitmap(imgoverbitmap, mybits.getWidth(), mybits.getHeight());
                    bmp = Bitmap.createBitmap(mybits.getWidth(), mybits.getHeight(), Config.ARGB_8888);
                    Canvas canvas = new Canvas(bmp);
                    imglow.setDrawingCacheEnabled(true);
                    imglow.buildDrawingCache();
                    bit = imglow.getDrawingCache();
                    bit = scaleBitmap(bit, mybits.getWidth(), mybits.getHeight());
                    canvas.drawBitmap(bit, 0, 0, null);
                    canvas.drawBitmap(imgoverbitmap, 0, 0, null);
                    // Each case passes its own index, so the switch acts as blurImage(bmp, vId)
                    // for 0 to 12.
                    switch (vId) {
                        case 0:
                            blurImage(bmp, 0);
                            break;
                        case 1:
                            blurImage(bmp, 1);
                            break;
                        case 2:
                            blurImage(bmp, 2);
                            break;
                        case 3:
                            blurImage(bmp, 3);
                            break;
                        case 4:
                            blurImage(bmp, 4);
                            break;
                        case 5:
                            blurImage(bmp, 5);
                            break;
                        case 6:
                            blurImage(bmp, 6);
                            break;
                        case 7:
                            blurImage(bmp, 7);
                            break;
                        case 8:
                            blurImage(bmp, 8);
                            break;
                        case 9:
                            blurImage(bmp, 9);
                            break;
                        case 10:
                            blurImage(bmp, 10);
                            break;
                        case 11:
                            blurImage(bmp, 11);
                            break;
                        case 12:
                            blurImage(bmp, 12);
                            break;

                        default:
                            break;
                    }
                    // This reads outputBitmap, the static field that blurImage fills through
                    // getResizedBitmap, and rescales it to mybits' size before imglow shows it.
                    outputBitmap = Bitmap.createScaledBitmap(outputBitmap,
                            mybits.getWidth(), mybits.getHeight(), false);
                    imglow.setImageBitmap(outputBitmap);
                    // The flattened bmp becomes the new scratch layer, so earlier paths are
                    // dropped and the redo stack no longer applies.
                    scratchView.resetView();
                    undonePathList.clear();
                    scratchView.setScratchAll(false);
                    scratchView.setScratchBitmap(bmp);

                    gray.setClickable(true);
                    gry_clicked = false;
                    reset_clicked = false;
                    imglow.setDrawingCacheEnabled(false);
                    pd.dismiss();
                    // Closes the filter strip once a style is applied, with the same 200 ms close
                    // animation as the cancel button.
                    if (Include_Effect_Filter.getVisibility() == View.VISIBLE) {
                        Include_Effect_Filter
                                .setVisibility(RelativeLayout.GONE);
                        Anim = AnimationUtils
                                .loadAnimation(
                                        Splash_Main_EditActivity.this,
                                        R.anim.close_menu);
                        Anim.setDuration(200);
                        Include_Effect_Filter.startAnimation(Anim);

                    }

                }
            }.execute();
        }
    };

    /**
     * Stretches bitmap to exactly wantedWidth by wantedHeight, scaling each axis on its own with
     * bitmap filtering. For a 1080x771 cache going to 700x500, scaleX is about 0.648 and scaleY
     * about 0.649. Each call creates a new bitmap, and the static scaledBitmap points at it until
     * the next call.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth,
                                     int wantedHeight) {

        scaledBitmap = Bitmap.createBitmap(wantedWidth, wantedHeight,
                Config.ARGB_8888);
        Matrix m = new Matrix();
        float bitwidth = bitmap.getWidth();
        float scaleX = wantedWidth / bitwidth;
        float bitheight = bitmap.getHeight();
        float scaleY = wantedHeight / bitheight;
        m.setScale(scaleX, scaleY, 0, 0);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(m);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Truncates toward zero: 10 dp at density 2.75 gives 27.5, returned as 27.
     */
    public static int pxFromDp(final Context context, final float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Builds a new bitmap, also stored in the static bmOut, in which each pixel's grey level is
     * 0.299 R + 0.587 G + 0.114 B truncated, with alpha kept. For R 200, G 100, B 50 this is 59.8
     * + 58.7 + 5.7 = 124.2, so 124. It reads and writes one pixel at a time, so its cost grows
     * with the pixel count; loadimage calls it off the main thread.
     */
    public static Bitmap doGreyscale(Bitmap src) {
        bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                src.getConfig());
        int A, R, G, B;
        int pixel;
        int width = src.getWidth(), height = src.getHeight();

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // get pixel color
                pixel = src.getPixel(x, y);
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);
                int gray = (int) ((R * 0.299) + (G * 0.587) + (B * 0.114));
                bmOut.setPixel(x, y, Color.argb(A, gray, gray, gray));

            }
        }

        return bmOut;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_effect);
        applicationname = getResources().getString(R.string.app_name);

        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        int Width_Display = display.getWidth();
        int Height_Display = display.getHeight();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        fl_height = displayMetrics.heightPixels;
        fl_width = displayMetrics.widthPixels;
        // The incoming photo comes from Utils.bits, which must be set before this screen starts.
        mybits = Utils.bits;

        // Resizing happens before FindViewByID because that method starts loadimage, which reads
        // mybits. Every later composite, blur and export uses this size.
        mybits = getResizedBitmap(mybits, 700);
        h = mybits.getHeight();
        w = mybits.getWidth();
        FindViewByID();
        final LinearLayout lintop = (LinearLayout) findViewById(R.id.toplinear);

        // Frame sizing needs the toolbar's measured height, which exists only after layout. The
        // listener therefore waits for the first global layout and removes itself so it runs once.
        ViewTreeObserver vto = lintop.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                lintop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                linwidth = lintop.getMeasuredWidth();
                linheight = lintop.getMeasuredHeight();
                // Space left for the image is the display height minus twice the toolbar height
                // minus 134400 divided by the display height. With a 1920 px display and a 150 px
                // toolbar this is 1920 - (300 + 70) = 1550.
                getheightofview = Height_Display
                        - ((linheight + linheight) + 134400 / Height_Display);


                int ww = mybits.getWidth();
                int hh = mybits.getHeight();
                // Landscape photos fill the display width and get a proportional height; other
                // photos fill getheightofview and get a proportional width. A 700x500 photo on a
                // 1080 px wide display gives 1080 by 500 * 1080 / 700 = 771 in integer maths.
                if (mybits.getWidth() > mybits.getHeight()) {
                    neww = Width_Display;
                    newh = hh * Width_Display / ww;
                } else {
                    neww = ww * getheightofview / hh;
                    newh = getheightofview;
                }

                // The frame is centred in its parent with a 150 px bottom margin.
                RelativeLayout.LayoutParams fl_param = new RelativeLayout.LayoutParams(
                        neww, newh);
                fl_param.addRule(RelativeLayout.CENTER_IN_PARENT);
                fl_param.setMargins(0, 0, 0, 150);
                flEditor.setLayoutParams(fl_param);

            }
        });

        original.setImageResource(R.drawable.color_presed);
        // Flattens the current edits into the scratch layer, then puts the plain colour photo back
        // under it, so the top layer keeps the edits while the background loses its blur or grey.
        original.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                original.setImageResource(R.drawable.color_presed);
                size.setImageResource(R.drawable.size_unpresed);
                gray.setImageResource(R.drawable.grey_unpresed);
                reset.setImageResource(R.drawable.reset_unpresed);
                blur.setImageResource(R.drawable.blur_unpresed);
                imgoverbitmap = scratchView.getBitmap();

                imgoverbitmap = scaleBitmap(imgoverbitmap, mybits.getWidth(),
                        mybits.getHeight());
                bmp = Bitmap.createBitmap(mybits.getWidth(), mybits.getHeight(),
                        Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                imglow.setDrawingCacheEnabled(true);
                imglow.buildDrawingCache();
                bit = imglow.getDrawingCache();
                bit = scaleBitmap(bit, mybits.getWidth(), mybits.getHeight());
                // Order matters: the cache is drawn first and the scratch bitmap over it, so the
                // top layer wins wherever it is opaque.
                canvas.drawBitmap(bit, 0, 0, null);
                canvas.drawBitmap(imgoverbitmap, 0, 0, null);
                imglow.setImageBitmap(mybits);
                scratchView.resetView();
                undonePathList.clear();
                scratchView.setScratchAll(false);
                scratchView.setScratchBitmap(bmp);
                gray.setClickable(true);
                gry_clicked = false;
                reset_clicked = false;

                imglow.buildDrawingCache(false);
            }
        });
        // Switches the background to the greyscale copy in bmOut, which loadimage built from
        // mybits at startup.
        gray.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scratchView.setVisibility(View.VISIBLE);
                original.setImageResource(R.drawable.color_unpresed);
                size.setImageResource(R.drawable.size_unpresed);
                gray.setImageResource(R.drawable.grey_presed);
                reset.setImageResource(R.drawable.reset_unpresed);
                blur.setImageResource(R.drawable.blur_unpresed);
                imgoverbitmap = scratchView.getBitmap();

                imgoverbitmap = scaleBitmap(imgoverbitmap, mybits.getWidth(),
                        mybits.getHeight());
                bmp = Bitmap.createBitmap(mybits.getWidth(), mybits.getHeight(),
                        Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                imglow.setDrawingCacheEnabled(true);
                imglow.buildDrawingCache();
                bit = imglow.getDrawingCache();
                bit = scaleBitmap(bit, mybits.getWidth(), mybits.getHeight());
                canvas.drawBitmap(bit, 0, 0, null);
                // This full-size draw covers the cache painted just before wherever it is opaque.
                // The composite's base is therefore the last blur or the plain photo, depending on
                // blur_clicked.
                if (blur_clicked == true) {
                    canvas.drawBitmap(outputBitmap, 0, 0, null);
                } else {
                    canvas.drawBitmap(mybits, 0, 0, null);
                }
                canvas.drawBitmap(imgoverbitmap, 0, 0, null);
                // bmOut is filled by the doGreyscale call in loadimage.
                imglow.setImageBitmap(bmOut);
                scratchView.resetView();
                undonePathList.clear();
                scratchView.setScratchAll(false);
                scratchView.setScratchBitmap(bmp);
                blur_clicked = false;
                imglow.setDrawingCacheEnabled(false);
            }
        });

    }

    /**
     * Binds the views and click handlers and also starts loadimage. That task's onPostExecute uses
     * imglow and scratchView, which are assigned further down. onPostExecute runs on the main
     * thread only after onCreate returns, so both are set by then.
     */
    private void FindViewByID() {
        scratchView = (WScratchView) findViewById(R.id.scratch_view);
        flEditor = (FrameLayout) findViewById(R.id.frame);

        save = (ImageView) findViewById(R.id.okbtn);
        save.setOnClickListener(this);

        new loadimage().execute(mybits);

        reset = (ImageView) findViewById(R.id.reset_button);
        reset.setOnClickListener(this);


        blur = (ImageView) findViewById(R.id.blur);
        blur.setOnClickListener(this);

        undo = (ImageView) findViewById(R.id.undo);
        undo.setOnClickListener(this);

        redo = (ImageView) findViewById(R.id.redo);
        redo.setOnClickListener(this);
        size = (ImageView) findViewById(R.id.size);
        size.setOnClickListener(this);

        imglow = (ImageView) findViewById(R.id.imglow);
        gray = (ImageView) findViewById(R.id.gray);
        original = (ImageView) findViewById(R.id.original);


        // Converts the thumb_size dp value to pixels. Width and height come from the same
        // resource, so thumbnails are square.
        wdpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.thumb_size), getResources()
                        .getDisplayMetrics());
        htpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                getResources().getInteger(R.integer.thumb_size), getResources()
                        .getDisplayMetrics());

        Include_sliderview = (LinearLayout) findViewById(R.id.sliderview);
        SliderView = (LinearLayout) findViewById(R.id.ll_slider_view);
        brushSizeSeekBar = (SeekBar) findViewById(R.id.slider_view_seek_bar);

        Include_Effect_Filter = (LinearLayout) findViewById(R.id.include_filter_sliderview);
        ll_slider_Effect_Filter = (LinearLayout) findViewById(R.id.ll_slider_filter_style);

        filter_hv = (HorizontalScrollView) findViewById(R.id.filter_image_hv_scrollview);
        ll_filter_hv = (LinearLayout) findViewById(R.id.filterlayout);
        ib_filter_cancel = (ImageButton) findViewById(R.id.ib_filter_cancel);
        ib_brush_size_reject = (ImageButton) findViewById(R.id.ib_brush_size_reject);
        ib_filter_cancel.setOnClickListener(this);
        ib_brush_size_reject.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.btn_back_back);
        back.setOnClickListener(this);

    }

    /**
     * Applies the default blur, type 0, for both loadimage and reset. It flattens the current view
     * into bmp, blurs that into outputBitmap, shows the result in imglow at mybits' size and
     * installs bmp as the new scratch layer. The blur input is the flatten, so after reset, where
     * both layers were just set to mybits, it blurs the plain photo.
     */
    public void deFault_blur() {
        Utils.tempbitmap = mybits;
        imgoverbitmap = scratchView.getBitmap();

        imgoverbitmap = scaleBitmap(imgoverbitmap, mybits.getWidth(),
                mybits.getHeight());
        bmp = Bitmap.createBitmap(mybits.getWidth(), mybits.getHeight(),
                Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        imglow.setDrawingCacheEnabled(true);
        imglow.buildDrawingCache();
        bit = imglow.getDrawingCache();
        bit = scaleBitmap(bit, mybits.getWidth(), mybits.getHeight());
        canvas.drawBitmap(bit, 0, 0, null);
        canvas.drawBitmap(imgoverbitmap, 0, 0, null);
        blurImage(bmp, 0);
        outputBitmap = Bitmap.createScaledBitmap(outputBitmap, mybits.getWidth(),
                mybits.getHeight(), false);
        imglow.setImageBitmap(outputBitmap);
        scratchView.resetView();
        undonePathList.clear();
        scratchView.setScratchAll(false);
        scratchView.setScratchBitmap(bmp);

        gray.setClickable(true);
        gry_clicked = false;
        reset_clicked = false;
        imglow.setDrawingCacheEnabled(false);
    }

    /**
     * Toggles the brush-size panel based on its current visibility, with a 200 ms open or close
     * animation.
     */
    protected void BrushSize_seekbar_open_close() {
        if (Include_sliderview.getVisibility() == View.GONE) {
            Include_sliderview.setVisibility(View.VISIBLE);
            Anim = AnimationUtils
                    .loadAnimation(this, R.anim.open_menu);
            Anim.setDuration(200);
            Include_sliderview.startAnimation(Anim);
        } else {
            Include_sliderview.setVisibility(View.GONE);
            Anim = AnimationUtils
                    .loadAnimation(this, R.anim.close_menu);
            Anim.setDuration(200);
            Include_sliderview.startAnimation(Anim);
        }

    }

    /**
     * Toggles the filter strip, then rebuilds its thumbnails from a centre-cropped wdpx by htpx
     * copy of mybits. The rebuild also runs when the call closes the strip.
     */
    private void Filter_Thumbs_open_close() {
        if (Include_Effect_Filter.getVisibility() == View.GONE) {
            Include_Effect_Filter.setVisibility(View.VISIBLE);
            Anim = AnimationUtils
                    .loadAnimation(this, R.anim.open_menu);
            Anim.setDuration(200);
            Include_Effect_Filter.startAnimation(Anim);
        } else {
            Include_Effect_Filter.setVisibility(View.GONE);
            Anim = AnimationUtils
                    .loadAnimation(this, R.anim.close_menu);
            Anim.setDuration(200);
            Include_Effect_Filter.startAnimation(Anim);
        }

        Utils.tempbitmap = mybits;
        new addBlurArtisticThumbToHs(ThumbnailUtils.extractThumbnail(Utils.tempbitmap, wdpx, htpx)).execute();

    }

    /**
     * Returns a copy larger by borderSize on every side, filled white, with bmp drawn at the
     * offset; a 100x100 bitmap with border 2 becomes 104x104. Any exception is printed and null is
     * returned.
     */
    private Bitmap addWhiteBorder(Bitmap bmp, int borderSize) {
        try {
            Bitmap bmpWithBorder = Bitmap.createBitmap(bmp.getWidth()
                    + borderSize * 2, bmp.getHeight() + borderSize * 2, bmp
                    .getConfig());
            Canvas canvas = new Canvas(bmpWithBorder);
            canvas.drawColor(Color.parseColor("#FFFFFF"));
            canvas.drawBitmap(bmp, borderSize, borderSize, null);
            return bmpWithBorder;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shrinks image to one eighth on each side, applies the filter chosen by type, and scales back
     * up through getResizedBitmap with res true, so the result also lands in outputBitmap, which
     * callers read. For a 700x500 bmp the working copy is 87x62, and the scale call receives 700
     * as its new height and 500 as its new width. Type 0 only copies, so its softening comes from
     * the shrink and regrow alone; types above 9 reach default and are left unfiltered.
     */
    private Bitmap blurImage(Bitmap image, int type) {
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        // width / 8 is integer division, so 700 gives 87. The canvas scale of 0.125 maps 700 to
        // 87.5, so the whole image fits.
        Bitmap inputBitmap = Bitmap.createBitmap(width / 8,
                height / 8, Config.ARGB_8888);
        Canvas ca = new Canvas(inputBitmap);
        ca.scale(0.125f, 0.125f);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        ca.drawBitmap(image, 0, 0, paint);
        switch (type) {
            case 0:
                // copy with true returns a mutable duplicate, leaving the shrunk pixels as they
                // are.
                inputBitmap = inputBitmap.copy(Config.ARGB_8888, true);
                break;
            case 1:
                inputBitmap = BlurView.doBlur(inputBitmap, 1, true);
                break;
            case 2: // JH_BoxBlur
                inputBitmap = JHLabs_BoxBlurFilter(inputBitmap, 10);
                break;
            case 3:
                inputBitmap = blurNativelyPixels(inputBitmap, 2); // StackBlur
                break;
            case 4:
                inputBitmap = JHLabs_BoxBlurHFilter(inputBitmap, 10);
                break;
            case 5:
                inputBitmap = JHLabs_SmartBlur(inputBitmap);
                break;
            case 6:
                inputBitmap = JHLabs_GaussianBlur(inputBitmap, 15);
                break;
            case 7:
                inputBitmap = JHLabs_MotionType1Blur(inputBitmap);
                break;
            case 8:
                inputBitmap = JHLabs_MotionType2Blur(inputBitmap);
                break;
            case 9:
                inputBitmap = JHLabs_MotionType3Blur(inputBitmap);
                break;						

            default:
                break;
        }


        // Arguments go in the order bitmap, newHeight, newWidth, matching that overload's
        // parameters.
        return getResizedBitmap(inputBitmap, width, height, true);

    }

    /**
     * Horizontal-only JHLabs box blur. The bitmap is copied at its own size, turned into an int
     * pixel array, filtered with premultiplied alpha and rebuilt as ARGB_4444, which keeps 4 bits
     * per channel. blurImage passes radius 10 and the thumbnails pass 20.
     */
    protected Bitmap JHLabs_BoxBlurHFilter(Bitmap mBitmap, int radius) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, width, height);
        int[] pix = AndroidUtils.bitmapToIntArray(mBitmap);
        BoxBlurFilter boxBlurFilter = new BoxBlurFilter();
        boxBlurFilter.setHRadius(radius);
        boxBlurFilter.setPremultiplyAlpha(true);
        pix = boxBlurFilter.filter(pix, width, height);
        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_4444);
    }

    /**
     * Delegates to StackBlur's native pixel blur with the given radius, passing true as the third
     * argument. blurImage uses radius 2 and the thumbnails use 4.
     */
    protected Bitmap blurNativelyPixels(Bitmap originalBitmap, int radius) {
        return StackBlur.blurNativelyPixels(originalBitmap, radius, true);
    }

    /**
     * JHLabs smart blur with a fixed radius of 16 and threshold of 34, using the same pixel-array
     * round trip as the other JHLabs helpers.
     */
    protected Bitmap JHLabs_SmartBlur(Bitmap mBitmap) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, width, height);
        int[] pix = AndroidUtils.bitmapToIntArray(mBitmap);
        SmartBlurFilter smartBlurFilter = new SmartBlurFilter();

        smartBlurFilter.setRadius(16);
        smartBlurFilter.setThreshold(34);
        pix = smartBlurFilter.filter(pix, width, height);

        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_4444);

    }

    /**
     * JHLabs Gaussian blur at the given radius; blurImage passes 15 and the strip thumbnails pass
     * 30.
     */
    protected Bitmap JHLabs_GaussianBlur(Bitmap mBitmap, int radius) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, width, height);
        int[] pix = AndroidUtils.bitmapToIntArray(mBitmap);
        GaussianFilter gaussianFilter = new GaussianFilter(radius);
        pix = gaussianFilter.filter(pix, width, height);
        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_4444);
    }

    /**
     * Motion blur where only the first MotionBlurOp argument is non-zero, at 50; the strip labels
     * this style Vertical.
     */
    protected Bitmap JHLabs_MotionType1Blur(Bitmap mBitmap) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, width, height);
        int[] pix = AndroidUtils.bitmapToIntArray(mBitmap);
        MotionBlurOp motionBlurOp = new MotionBlurOp(50f, 0f, 0f, 0f);
        pix = motionBlurOp.filter(pix, width, height);
        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_4444);
    }

    /**
     * Motion blur where only the third MotionBlurOp argument is non-zero, at 80; the strip labels
     * this style Iris.
     */
    protected Bitmap JHLabs_MotionType2Blur(Bitmap mBitmap) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, width, height);
        int[] pix = AndroidUtils.bitmapToIntArray(mBitmap);
        MotionBlurOp motionBlurOp = new MotionBlurOp(0f, 0f, 80f, 0f);
        pix = motionBlurOp.filter(pix, width, height);
        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_4444);
    }

    /**
     * Vertical box blur; JHLabs_BoxBlurHFilter is the horizontal counterpart.
     */
    protected Bitmap JHLabs_BoxBlurFilter(Bitmap mBitmap, int radius) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, width, height);
        int[] pix = AndroidUtils.bitmapToIntArray(mBitmap);
        BoxBlurFilter boxBlurFilter = new BoxBlurFilter();
        // Vertical radius only; blurImage passes 10 and the strip thumbnails pass 20.
        boxBlurFilter.setVRadius(radius);
        boxBlurFilter.setPremultiplyAlpha(true);
        pix = boxBlurFilter.filter(pix, width, height);
        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_4444);
    }

    /**
     * Motion blur where only the fourth MotionBlurOp argument is non-zero, at 0.9; the strip
     * labels this style Star.
     */
    protected Bitmap JHLabs_MotionType3Blur(Bitmap mBitmap) {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        mBitmap = ThumbnailUtils.extractThumbnail(mBitmap, width, height);
        int[] pix = AndroidUtils.bitmapToIntArray(mBitmap);
        MotionBlurOp motionBlurOp = new MotionBlurOp(0f, 0f, 0f, 0.9f);
        pix = motionBlurOp.filter(pix, width, height);
        return Bitmap.createBitmap(pix, width, height, Bitmap.Config.ARGB_4444);
    }

    /**
     * Adds a ZoomControls widget to the editor frame; each button press steps the camera zoom once
     * through zoomCamera.
     */
    @SuppressWarnings("deprecation")
    private void enablezoom() {
        zoomControls = new ZoomControls(getApplicationContext());
        zoomControls.setIsZoomInEnabled(true);
        zoomControls.setIsZoomOutEnabled(true);
        zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomCamera(false);
            }
        });

        zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomCamera(true);
            }
        });

        flEditor.addView(zoomControls);
    }

    /**
     * Steps the zoom index by one: true raises it while it is below getMaxZoom, false lowers it
     * while it is above 0, and otherwise it is kept. With a maximum of 30 and a current value of
     * 30, true leaves 30. Nothing happens when mCamera is null. When zoom is unsupported it shows
     * a toast and still writes the unchanged parameters back.
     */
    public void zoomCamera(boolean zoomDir) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported()) {
                int MAX_Zoom = parameters.getMaxZoom();
                int CUR_Zoom = parameters.getZoom();
                if (zoomDir && CUR_Zoom < MAX_Zoom && CUR_Zoom >= 0) {
                    CUR_Zoom++;
                } else if (!zoomDir && CUR_Zoom <= MAX_Zoom && CUR_Zoom > 0) {
                    CUR_Zoom--;
                }
                parameters.setZoom(CUR_Zoom);
            } else
                Toast.makeText(getApplicationContext(),
                        "Zoom Not Avaliable", Toast.LENGTH_LONG).show();

            mCamera.setParameters(parameters);
        }
    }

    /**
     * Back first closes whichever panels are open and disarms the exit flag, then arms it, so the
     * press that closes a panel counts as the first of two. A second press within 2000 ms opens
     * HomeActivity with CLEAR_TOP and CLEAR_TASK.
     */
    @Override
    public void onBackPressed() {
        Helper.isFromScreen = 0;
        if (Include_Effect_Filter.getVisibility() == View.VISIBLE) {
            Include_Effect_Filter.setVisibility(View.GONE);
            Anim = AnimationUtils.loadAnimation(Splash_Main_EditActivity.this, R.anim.close_menu);
            Anim.setDuration(200);
            Include_Effect_Filter.startAnimation(Anim);
            doubleBackToExitPressedOnce = false;
        }
        if (Include_sliderview.getVisibility() == View.VISIBLE) {
            Include_sliderview.setVisibility(View.GONE);
            Anim = AnimationUtils
                    .loadAnimation(Splash_Main_EditActivity.this, R.anim.close_menu);
            Anim.setDuration(200);
            Include_sliderview.startAnimation(Anim);
            doubleBackToExitPressedOnce = false;
        }

        if (doubleBackToExitPressedOnce) {
            Intent i = new Intent(getApplicationContext(),
                    HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            return;
        }

        this.doubleBackToExitPressedOnce = true;


        Toast.makeText(this, "Please click BACK again to exit",
                Toast.LENGTH_LONG).show();

        // Disarms the exit after 2000 ms, so two presses further apart than that do not leave the
        // screen.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Draws v into a new bitmap with bit's dimensions, also stored in the static b. It needs bit
     * to be set, which happens on the first flatten.
     */
    public Bitmap loadBitmapFromView(View v) {
        b = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(),
                Config.ARGB_8888);
        Log.d("scratchview height", "" + v.getWidth() + " " + v.getHeight());
        Canvas c = new Canvas(b);
        v.layout(0, 0, bit.getHeight(), bit.getWidth());
        v.draw(c);

        return b;
    }

    public void onClickHandler(View src) {
        int id = src.getId();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Loading");
                pDialog.setProgress(2);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.getVolumeControlStream();
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Uses the system display density and truncates: 300 px at density 3 gives 100 dp.
     */
    public static int pxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }

    /**
     * Startup task: it shows the dialog, builds the greyscale copy off the main thread, then shows
     * the photo in both layers and applies the default blur. The greyscale result is read from
     * bmOut, not from this task's result, which is null.
     */
    public class loadimage extends AsyncTask<Bitmap, Bitmap, Bitmap> {
        int progress = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        protected void onProgressUpdate(String... progress) {
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected Bitmap doInBackground(Bitmap... arg0) {
            // Only the side effect on bmOut is used; the gray listener shows it later.
            doGreyscale(mybits);

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            dismissDialog(progress_bar_type);
            pDialog.dismiss();
            // Both layers get the plain photo before deFault_blur flattens them, so the first blur
            // starts from mybits.
            imglow.setImageBitmap(mybits);
            int gg = mybits.getHeight();
            int mm = mybits.getWidth();
            int bb = flEditor.getHeight();
            int bbb = flEditor.getWidth();
            Log.d("g w", "" + gg + mm);
            Log.d("gg ww", "" + bb + bbb);
            scratchView.setScratchBitmap(mybits);
            deFault_blur();
        }
    }


    /**
     * Scales so the long side equals fixedSize, keeping the aspect ratio and truncating the short
     * side. A 4000x3000 image has ratio 1.333 and becomes 700x525; a square image takes the else
     * branch and becomes 700x700.
     */
    public Bitmap getResizedBitmap(Bitmap image, int fixedSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float ratio = width / (float) height; // BitmapRatio

        if (ratio > 1) {
            width = fixedSize;
            height = (int) (fixedSize / ratio);
        } else {
            height = fixedSize;
            width = (int) (fixedSize * ratio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Redo pops the newest path from undonePathList, appends it to the scratch view's path
            // list and redraws; it shows a toast when the stack is empty.
            case R.id.redo: {
                if (undonePathList.size() > 0) {
                    Path pmpath = undonePathList
                            .remove(undonePathList.size() - 1);
                    scratchView.mPathList.add(pmpath);
                    scratchView.invalidate();
                } else
                    Toast.makeText(getApplicationContext(),
                            "Can't Redo More", Toast.LENGTH_LONG).show();

                gray.setClickable(true);
                break;
            }

            // Opens or closes the brush slider, syncs it to the current reveal size, and flattens
            // like the other tools, so strokes drawn after a size change go onto a fresh layer.
            case R.id.size: {
                original.setImageResource(R.drawable.color_unpresed);
                size.setImageResource(R.drawable.size_presed);
                gray.setImageResource(R.drawable.grey_unpresed);
                reset.setImageResource(R.drawable.reset_unpresed);
                blur.setImageResource(R.drawable.blur_unpresed);
                size_clicked = true;
                scratchView.setVisibility(View.VISIBLE);
                BrushSize_seekbar_open_close();
                // Progress is set before a new listener is attached, so on the first open this
                // only positions the thumb.
                int progrs = scratchView.mRevealSize;
                brushSizeSeekBar.setProgress(progrs);
                imgoverbitmap = scratchView.getBitmap();

                imgoverbitmap = scaleBitmap(imgoverbitmap, mybits.getWidth(),
                        mybits.getHeight());
                bmp = Bitmap.createBitmap(mybits.getWidth(), mybits.getHeight(),
                        Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                imglow.setDrawingCacheEnabled(true);
                imglow.buildDrawingCache();
                bit = imglow.getDrawingCache();
                bit = scaleBitmap(bit, mybits.getWidth(), mybits.getHeight());
                canvas.drawBitmap(bit, 0, 0, null);
                canvas.drawBitmap(imgoverbitmap, 0, 0, null);
                scratchView.resetView();
                undonePathList.clear();
                scratchView.setScratchAll(false);
                scratchView.setScratchBitmap(bmp);

                gry_clicked = false;
                gry_clicked_for_blur = false;
                blur_clicked = false;
                reset_clicked = false;
                size_clicked = false;
                gray.setClickable(true);
                imglow.setDrawingCacheEnabled(false);
                // Each tap replaces the listener. Every change sets the reveal size from the bar,
                // and releasing the thumb hides the panel without an animation.
                brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        scratchView.setRevealSize(brushSizeSeekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        Include_sliderview.setVisibility(View.GONE);

                    }
                });

                break;
            }

            // Reset puts mybits back in both layers and clears the flags, then deFault_blur blurs
            // it again, returning the screen to its startup state.
            case R.id.reset_button:
                Include_sliderview.setVisibility(View.GONE);
                Include_Effect_Filter.setVisibility(View.GONE);
                original.setImageResource(R.drawable.color_unpresed);
                size.setImageResource(R.drawable.size_unpresed);
                gray.setImageResource(R.drawable.grey_unpresed);
                reset.setImageResource(R.drawable.reset_presed);
                blur.setImageResource(R.drawable.blur_unpresed);
                scratchView.setVisibility(View.VISIBLE);
                reset_clicked = true;
                scratchView.resetView();
                scratchView.setScratchAll(false);
                imglow.setImageBitmap(mybits);
                scratchView.setScratchBitmap(mybits);
                gry_clicked = false;
                blur_clicked = false;
                gry_clicked_for_blur = false;
                gray.setClickable(true);
                deFault_blur();
                break;

            // Marks blur as chosen, so a later gray flatten uses outputBitmap as its base, then
            // toggles the filter strip.
            case R.id.blur:
                scratchView.setVisibility(View.VISIBLE);
                blur_clicked = true;
                original.setImageResource(R.drawable.color_unpresed);
                size.setImageResource(R.drawable.size_unpresed);
                gray.setImageResource(R.drawable.grey_unpresed);
                reset.setImageResource(R.drawable.reset_unpresed);
                blur.setImageResource(R.drawable.blur_presed);

                Filter_Thumbs_open_close();
                break;

            // Undo moves the newest path from the scratch view's list onto undonePathList and
            // redraws; it shows a toast when no paths are left.
            case R.id.undo: {
                int size = scratchView.mPathList.size();
                if (size > 0) {
                    Path path = scratchView.mPathList.remove(size - 1);
                    undonePathList.add(path);
                    scratchView.invalidate();
                } else
                    Toast.makeText(getApplicationContext(),
                            "Can't Undo More", Toast.LENGTH_LONG).show();

                break;
            }

            // Flattens the current screen, encodes it as PNG and stores the bytes in
            // Utils.bytearray before startActivity, so Display_Final_blur_activity can read them;
            // this activity then finishes.
            case R.id.okbtn: {
                imgoverbitmap = scratchView.getBitmap();

                imgoverbitmap = scaleBitmap(imgoverbitmap, mybits.getWidth(),
                        mybits.getHeight());
                bmp = Bitmap.createBitmap(mybits.getWidth(), mybits.getHeight(),
                        Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                imglow.setDrawingCacheEnabled(true);
                imglow.buildDrawingCache();
                bit = imglow.getDrawingCache();
                bit = scaleBitmap(bit, mybits.getWidth(), mybits.getHeight());
                canvas.drawBitmap(bit, 0, 0, null);
                canvas.drawBitmap(imgoverbitmap, 0, 0, null);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 does not change the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                Utils.bytearray = stream.toByteArray();

                Intent ii = new Intent(this,
                        Display_Final_blur_activity.class);
                startActivity(ii);

                gray.setClickable(true);
                imglow.setDrawingCacheEnabled(false);

                finish();

                break;
            }

            case R.id.btn_back_back:
                onBackPressed();
                break;
            case R.id.ib_brush_size_reject:
                if (Include_sliderview.getVisibility() == View.VISIBLE) {
                    Include_sliderview.setVisibility(View.GONE);
                    Anim = AnimationUtils.loadAnimation(Splash_Main_EditActivity.this, R.anim.close_menu);
                    Anim.setDuration(200);
                    Include_sliderview.startAnimation(Anim);
                }
                break;
            case R.id.ib_filter_cancel:
                if (Include_Effect_Filter.getVisibility() == View.VISIBLE) {
                    Include_Effect_Filter.setVisibility(View.GONE);
                    Anim = AnimationUtils.loadAnimation(Splash_Main_EditActivity.this, R.anim.close_menu);
                    Anim.setDuration(200);
                    Include_Effect_Filter.startAnimation(Anim);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Writes bit as JPEG at quality 80 to a new timestamped file, then asks the media scanner and
     * a scan broadcast to index it. If the write throws, it prints the trace and returns false.
     * That includes the case where the folder could not be made, because the path is built from
     * the storage root and app name without checking createFolders' result.
     */
    private boolean saveImage() {
        mGalleryFolder = createFolders();
        path = getOutPutPath();
        file = new File(path);
        if (file.exists()) {
            // Deletes any existing file with the same name first; names only clash within the same
            // millisecond.
            file.delete();
        }
        try {
            mImageSavedUri = Uri.parse("file://" + file.getPath());
            FileOutputStream out = new FileOutputStream(file);
            // bit is imglow's scaled drawing cache from the latest flatten, so at least one
            // flatten must have run before saving.
            bit.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(this,
                    new String[]{file.getAbsolutePath()},
                    new String[]{"image/jpg"}, null);
            refreshGallery(file);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }




    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for the file so galleries list it.
     */
    private void refreshGallery(File file) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);
    }

    /**
     * The path is the external storage root, then the app-name folder, then blurSnap_ followed by
     * the current time in milliseconds and a .jpg extension.
     */
    public String getOutPutPath() {
        return Environment.getExternalStorageDirectory() + "/"
                + applicationname + "/blurSnap_" + System.currentTimeMillis()
                + ".jpg";
    }

    /**
     * Returns the app-named folder under external storage, creating it if needed. It returns the
     * storage root instead when baseDir is null, or when the folder is missing and mkdirs fails.
     * Both version branches pick the same directory.
     */
    private File createFolders() {
        File baseDir;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            baseDir = Environment.getExternalStorageDirectory();
        } else {
            baseDir = Environment.getExternalStorageDirectory();
        }

        if (baseDir == null) {
            return Environment.getExternalStorageDirectory();
        }

        File aviaryFolder = new File(baseDir, applicationname);

        if (aviaryFolder.exists()) {
            return aviaryFolder;
        }
        if (aviaryFolder.mkdirs()) {
            return aviaryFolder;
        }
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Renders flEditor through its drawing cache and copies the cache before destroying it, so the
     * returned bitmap does not depend on the cache.
     */
    public Bitmap getFrameBitmap() {
        flEditor.postInvalidate();
        flEditor.setDrawingCacheEnabled(true);
        flEditor.buildDrawingCache();
        Bitmap b = Bitmap.createBitmap(flEditor.getDrawingCache());
        flEditor.destroyDrawingCache();
        return b;

    }

    /**
     * RenderScript blur with radius 10; the scale step keeps the size because BITMAP_SCALE is 1.
     * outputBitmap starts as a copy of the input and receives the blurred pixels, so this call
     * replaces the static field. U8_4 is the element with four 8-bit channels used with ARGB_8888
     * bitmaps.
     */
    public static Bitmap blurr(Context context, Bitmap mBitmap) {
        mBitmap = Bitmap.createScaledBitmap(mBitmap,
                Math.round(mBitmap.getWidth() * BITMAP_SCALE), Math.round(mBitmap
                        .getHeight() * BITMAP_SCALE), false);
        outputBitmap = Bitmap.createBitmap(mBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs,
                Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, mBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(10);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        return outputBitmap;
    }

    /**
     * Same shrink, blur and regrow as blurImage type 1: the eighth-size copy goes through
     * BlurView.doBlur with radius 1, and the result also lands in outputBitmap.
     */
    private Bitmap blurImage(Bitmap image) {
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);
        Bitmap inputBitmap = Bitmap.createBitmap(width / 8,
                height / 8, Config.ARGB_8888);
        Canvas ca = new Canvas(inputBitmap);
        ca.scale(0.125f, 0.125f);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        ca.drawBitmap(image, 0, 0, paint);
        inputBitmap = BlurView.doBlur(inputBitmap, 1, true);
        return getResizedBitmap(inputBitmap, width, height, true);

    }

    /**
     * Takes the new height before the new width. With res true it also stores the result in the
     * static outputBitmap, replacing whatever outputBitmap held.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth,
                                   boolean res) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The scale factors are per axis, so the aspect ratio is not kept. A 87x62 input with
        // targets of 500 wide and 700 tall gives factors of about 5.75 and 11.3, and filtering
        // smooths the enlargement.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap resized = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                true);
        if (res) {
            outputBitmap = resized;
        }
        return resized;
    }

    /**
     * Shows a blocking dialog, saves bit through saveImage in the background, then triggers a
     * media scan and opens ShareImageActivity with the file path under imageID.
     */
    private class saveTask extends AsyncTask<Void, Void, Bitmap> {
        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Splash_Main_EditActivity.this);
            pd.setIndeterminateDrawable(getResources().getDrawable(
                    R.drawable.progress_dialogue));
            pd.setInverseBackgroundForced(true);
            pd.setMessage("Progress......");
            pd.setCanceledOnTouchOutside(false);
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(Void... arg0) {
            saveImage();

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // KitKat and later get a scan of the single file; older versions get
            // ACTION_MEDIA_MOUNTED for the whole storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(file);
                intent.setData(contentUri);
                Splash_Main_EditActivity.this.sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
            }
            // saveImage assigns path before writing, and its boolean result is not kept, so this
            // branch and the toast run whether or not the write succeeded.
            if (path != null) {

                Intent intent = new Intent(getApplicationContext(),
                        ShareImageActivity.class);
                intent.putExtra("imageID", path);
                startActivity(intent);
            }

            Toast.makeText(
                    getApplicationContext(),
                    "Image Saved in " + applicationname + " Folder in sd card",
                    Toast.LENGTH_LONG).show();
            pd.dismiss();
        }
    }

    /**
     * Fills the filter strip with one labelled thumbnail per style in txt. Each thumbnail is
     * rendered in the background, and its views are added on the main thread as soon as it is
     * ready.
     */
    private class addBlurArtisticThumbToHs extends
            AsyncTask<Void, Void, Bitmap> {

        Bitmap bmp;
        String T = null;

        /**
         * Labels line up with blurImage types by index: the item at position i in the strip is
         * tagged i, and tapping it applies type i to the full-size flatten.
         */
        String[] txt = {"Average", "Normal", "Box V", "Stack", "Box H",
                "Smart", "Glossy", "Vertical", "Iris", "Star"};

        public addBlurArtisticThumbToHs(Bitmap mbmp) {

            bmp = mbmp;

        }

        @Override
        protected void onPreExecute() {
            // Clears earlier thumbnails so that reopening the strip does not duplicate them.
            ll_filter_hv.removeAllViewsInLayout();
            ll_filter_hv.refreshDrawableState();
            pd = new ProgressDialog(Splash_Main_EditActivity.this);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // The cell side is the thumbnail width, reduced by 15 px when Utils.height is under
            // 1000; a 180 px thumbnail with Utils.height at 800 gives 165.
            hMinus = bmp.getWidth();
            if(Utils.height <1000){
                hMinus = hMinus -15;
            }
            for (int i = 0; i < txt.length; i++) {
                Bitmap tempBmp = null;

                switch (i) {

                    case 0:
                        // The thumbnails use larger parameters than blurImage does for the same
                        // index: radius 6 against 1, 20 against 10, 4 against 2, and 30 against
                        // 15. Index 0 shows the thumbnail as it is.
                        tempBmp = bmp;
                        break;
                    case 1:
                        tempBmp = BlurView.doBlur(bmp, 6, true);
                        break;
                    case 2:
                        tempBmp = JHLabs_BoxBlurFilter(bmp, 20);
                        break;
                    case 3:
                        tempBmp = blurNativelyPixels(bmp, 4);
                        break;
                    case 4:
                        tempBmp = JHLabs_BoxBlurHFilter(bmp, 20);
                        break;
                    case 5:
                        tempBmp = JHLabs_SmartBlur(bmp);
                        break;
                    case 6:
                        tempBmp = JHLabs_GaussianBlur(bmp, 30);
                        break;
                    case 7:
                        tempBmp = JHLabs_MotionType1Blur(bmp);
                        break;
                    case 8:
                        tempBmp = JHLabs_MotionType2Blur(bmp);
                        break;
                    case 9:
                        tempBmp = JHLabs_MotionType3Blur(bmp);
                        break;


                    default:
                        break;
                }
                // Copies into final locals so that each runnable captures its own iteration's
                // bitmap and index.
                final Bitmap thumb = tempBmp;
                final int pos = i;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout layoutthumb = new LinearLayout(getApplicationContext());
                        layoutthumb.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                hMinus,
                                hMinus);
                        linearParams.setMargins(5, 5, 5, 5);
                        layoutthumb.setLayoutParams(linearParams);
                        layoutthumb.setGravity(Gravity.CENTER);
                        layoutthumb.setPadding(4, 4, 4, 4);
                        ImageView thumbImgView = new ImageView(getApplicationContext());
                        thumbImgView.setLayoutParams(new ViewGroup.LayoutParams(hMinus, hMinus));
                        thumbImgView.setScaleType(ImageView.ScaleType.FIT_XY);
                        // The 2 px white border makes the image 4 px larger on each axis before
                        // FIT_XY stretches it into the hMinus square.
                        thumbImgView.setImageBitmap(addWhiteBorder(thumb, 2));
                        // onBlurArtisticClickListener reads this tag to pick the blur type. The
                        // label gets the same tag but no listener.
                        thumbImgView.setTag(pos);
                        layoutthumb.addView(thumbImgView);
                        thumbImgView.setOnClickListener(onBlurArtisticClickListener);
                        TextView txtview = new TextView(getApplicationContext());
                        txtview.setLayoutParams(new ViewGroup.LayoutParams(hMinus, hMinus));
                        txtview.setTextSize(11.5f);
                        txtview.setTextColor(Color.WHITE);
                        txtview.setTag(pos);
                        txtview.setText(txt[pos]);
                        layoutthumb.addView(txtview);
                        ll_filter_hv.addView(layoutthumb);
                    }
                });

            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The loop's runnables were queued on the main thread before this callback, so every
            // thumbnail is in the strip by the time the dialog closes.
            pd.dismiss();
        }

    }

}
