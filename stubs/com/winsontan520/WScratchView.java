package com.winsontan520;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the third-party scratch view, which no registry serves: a layer bitmap stretched
 * over the view, with the user's strokes cut out of it so that what lies below shows through.
 */
public class WScratchView extends View {
    /** The strokes, one a touch, in view coordinates. */
    public List<Path> mPathList = new ArrayList<Path>();
    /** Width in px of the next stroke. */
    public int mRevealSize = 40;
    private Bitmap scratchBitmap;
    private boolean scratchAll;
    private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public WScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setScratchBitmap(Bitmap bitmap) {
        scratchBitmap = bitmap;
        invalidate();
    }

    public void setRevealSize(int size) {
        mRevealSize = size;
    }

    public void resetView() {
        mPathList.clear();
        invalidate();
    }

    /** True shows the whole layer cut away; false shows it with only the strokes cut. */
    public void setScratchAll(boolean all) {
        scratchAll = all;
        invalidate();
    }

    /** What the view shows: the layer at the view's size, transparent along every stroke. */
    public Bitmap getBitmap() {
        Bitmap out = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawLayer(new Canvas(out));
        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.saveLayer(null, null);
        drawLayer(canvas);
        canvas.restoreToCount(saved);
    }

    private void drawLayer(Canvas canvas) {
        if (scratchBitmap == null || scratchAll) {
            return;
        }
        canvas.drawBitmap(scratchBitmap, null, new Rect(0, 0, getWidth(), getHeight()), layerPaint);
        for (Path path : mPathList) {
            erasePaint.setStrokeWidth(((Stroke) path).width);
            canvas.drawPath(path, erasePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Stroke stroke = new Stroke(mRevealSize);
            stroke.moveTo(event.getX(), event.getY());
            mPathList.add(stroke);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mPathList.isEmpty()) {
            mPathList.get(mPathList.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        return true;
    }

    /** A path that keeps the reveal size that it was drawn with. */
    private static class Stroke extends Path {
        final int width;

        Stroke(int width) {
            this.width = width;
        }
    }
}
