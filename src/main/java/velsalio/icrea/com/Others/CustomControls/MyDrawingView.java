/*
 * Touch strokes are collected in a Path while the finger moves. When the finger lifts, the stroke
 * is painted into an offscreen bitmap whose size is set in onSizeChanged. onDraw shows that bitmap
 * with the unfinished path drawn over it. The bitmap and its canvas are shared by onTouchEvent,
 * getBitmap and clear, so all three depend on a layout pass having set the size first.
 */
package velsalio.icrea.com.Others.CustomControls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger drawing pad: each stroke is drawn into a bitmap the size of the view.
 */
public class MyDrawingView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;

    public MyDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(6);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each size change replaces the bitmap with a new blank one of the new width and height.
        // ARGB_8888 keeps an alpha channel, so erased areas are transparent.
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(event.getX(), event.getY());
                // The finished stroke is copied into the bitmap before the path is reset, so it
                // stays visible after the path is emptied.
                mCanvas.drawPath(mPath, mPaint);
                mPath.reset();
                break;
            default:
                // Actions other than down, move and up are reported as not handled and cause no
                // redraw.
                return false;
        }
        // The view redraws after every handled action, so the growing path shows while the finger
        // moves.
        invalidate();
        return true;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void clear() {
        mPath.reset();
        mBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }
}
