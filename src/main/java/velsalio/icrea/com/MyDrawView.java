/*
 * A touch view for marking points on a round target image. It draws a background bitmap centered
 * in the view. While AppController.isBiopsyEnabled is set, it adds a cross marker wherever a tap
 * lands inside a circle around the view center. Markers live in three parallel lists that onDraw
 * replays each frame; removeLast, clearIamge and clearOnlineIamge edit them, and getBitmap
 * snapshots the rendered view. The background comes from a drawable, from an image passed to
 * setCanvasImage, or from a file named through updateID.
 */
package velsalio.icrea.com;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import velsalio.icrea.com.VolleyLibrary.AppController;

public class MyDrawView extends View {
    public Canvas mCanvas;
    public Bitmap mBitmap;
    String backgroundFileName;
    private Paint mPaint;
    private Path mPath;
    private Paint mBitmapPaint;
    private boolean isDrawing = false;

    /**
     * Parallel lists: entry i of al_drawings is drawn at (al_x[i], al_y[i]); every add, remove and
     * clear touches all three so their sizes stay equal.
     */
    ArrayList<Bitmap> al_drawings;
    ArrayList<Float> al_x,al_y;
    Canvas _canvas;
    int x,y;
    int radius;
    float xx = 0, yy = 0;
    Context context;
    /**
     * Static, so the last tap offset is shared by every instance of this view.
     */
    static float x_co, y_co;
    FileOutputStream fos;

    Bitmap mainBG, bgBitmap, marker;

    Bitmap _biopsyBitmap = null;

    public MyDrawView(Context c, AttributeSet attrs) {

        super(c, attrs);
        context = c;
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        initBitmap();

        al_drawings = new ArrayList<Bitmap>();
        al_x = new ArrayList<>();
        al_y = new ArrayList<>();
    }

    public void updateID(String fileName)
    {
        backgroundFileName = fileName;

        // A file that cannot be found leaves bgBitmap null, and onDraw then falls back to
        // initBitmap's default image on the next frame.
        if (backgroundFileName != null && !backgroundFileName.equals(""))
            initBitmap1();
    }


    public void setCanvasImage(Bitmap biopsyImage){
        try {
            DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;
            double biopsyAspectRatio = 1.2;
            // Fits the image to the screen width with a fixed 1.2 aspect ratio, so a
            // 1080-pixel-wide screen gives 1080 by 900. If scaling throws, the unscaled image is
            // used as is.
            _biopsyBitmap = Bitmap.createScaledBitmap(biopsyImage,width,(int)(width / biopsyAspectRatio), false);
        }catch (Exception ex){
            _biopsyBitmap = biopsyImage;
        }
        initBitmap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {

        _canvas = canvas;

        Paint canvasPaint = new Paint();
        canvasPaint.setAntiAlias(true);
        canvasPaint.setColor(Color.WHITE);

        // Cached for onTouchEvent, so taps are judged only after a first draw. Its circle test
        // uses the view center (x/2, y/2), the same point the background is centered on: a
        // 400-pixel bitmap in a 1080-wide view starts at x=340.
        x = getWidth();
        y = getHeight();

        // Covers a null background from a missing file before it is drawn below.
        if(bgBitmap == null)
            initBitmap();

        Paint strokePaint = new Paint();
        Paint maPaint = new Paint();
        maPaint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        maPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        maPaint.setStrokeWidth(4);
        strokePaint.setColor(Color.BLACK);
        maPaint.setColor(Color.BLACK);
        maPaint.setStrokeWidth(4);
        strokePaint.setStrokeWidth(4);
        maPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        //Draw Background Image
        canvas.drawBitmap(bgBitmap, (x-bgBitmap.getWidth())/2, (y-bgBitmap.getHeight())/2, canvasPaint);
        // The latest tap is drawn here and again by the loop below, since it is also the last list
        // entry.
        if(isDrawing)
            canvas.drawBitmap(marker,xx,yy,canvasPaint);

        if(al_drawings.size()>0)
            for(int i=0;i<al_drawings.size();i++){
                _canvas.drawBitmap(al_drawings.get(i),al_x.get(i), al_y.get(i),null);
            }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only ACTION_DOWN is handled. In biopsy mode the down event is consumed even when it
        // misses the circle; otherwise false is returned and this view gets no further events of
        // that gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (AppController.isBiopsyEnabled) {
                    if (inCircle(event.getX(), event.getY(), x / 2, y / 2, radius)) {
                        // Offset from the view center divided by 10: a tap at (600, 500) in a
                        // 1000x800 view gives (10, 10). x / 2 is integer division before the
                        // subtraction.
                        x_co = (event.getX() - x / 2) / 10;
                        y_co = (event.getY() - y / 2) / 10;
                        isDrawing = true;
                        x_co = (event.getX() - x / 2) / 10;
                        y_co = (event.getY() - y / 2) / 10;
                        xx = event.getX();
                        yy = event.getY();

                        // The same marker bitmap object is stored for every tap, and drawBitmap
                        // puts its top-left corner at the tap point rather than centering it.
                        al_drawings.add(marker);
                        al_x.add(xx);
                        al_y.add(yy);
                        invalidate();
                    }
                    return true;
                }
        }
        return false;
    }


    private boolean inCircle(float x, float y, float circleCenterX,
                             float circleCenterY, float circleRadius) {

        double dx = Math.pow(x - circleCenterX, 2);
        double dy = Math.pow(y - circleCenterY, 2);
        // Compares squared distances to avoid a square root; a point exactly on the edge counts as
        // outside.
        return ((dx + dy) < Math.pow(circleRadius, 2));

    }


    /**
     * Picks the target: the default circle drawable unless setCanvasImage supplied an image.
     * radius is the hit-test radius, 60 pixels inside the image edge; a 400-pixel circle gives
     * 140, and a 1080-pixel scaled image gives (1030/2)-60 = 455.
     */
    public void initBitmap() {
        mainBG = BitmapFactory.decodeResource(getResources(), R.drawable.whiteget);
        if(_biopsyBitmap==null) {
            bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
            radius = ((bgBitmap.getWidth() / 2) - 60);
        }else {
            bgBitmap = _biopsyBitmap;
            radius = (((bgBitmap.getWidth() - 50) / 2) - 60);
        }

        marker = BitmapFactory.decodeResource(getResources(), R.drawable.cross);
    }

    /**
     * Returns null when no marker has been placed, so callers get an image only after at least one
     * tap.
     */
    public Bitmap getBitmap(){
        this.setDrawingCacheEnabled(true);
        this.buildDrawingCache();
        Bitmap bmp = null;
        if(al_x.size() > 0) {
            bmp = Bitmap.createBitmap(this.getDrawingCache());
        }
        this.setDrawingCacheEnabled(false);
        return bmp;
    }

    /**
     * Unlike initBitmap, this leaves radius unchanged, so the hit circle keeps the size set for
     * the previous background.
     */
    public void initBitmap1() {
        mainBG = BitmapFactory.decodeResource(getResources(), R.drawable.whiteget);
        bgBitmap = imageFromFileSystem(backgroundFileName);
        marker = BitmapFactory.decodeResource(getResources(), R.drawable.cross);
        invalidate();
    }


    private Bitmap imageFromFileSystem(String filename) {
        Bitmap bitmap = null;
        String root = Environment.getExternalStorageDirectory().toString();
        File imgFile  = new  File(root+"/tempfolder/.nomedia/"+filename);

        if(imgFile.exists()){

            bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }

        return bitmap;
    }

    public void clearIamge(){
        this.isDrawing = false;
        al_drawings.clear();
        al_x.clear();
        al_y.clear();
        this.invalidate();
    }

    public void clearOnlineIamge(){
        this.isDrawing = false;
        // Only bgBitmap is reset; _biopsyBitmap and radius stay, so the next initBitmap call
        // brings a supplied image back.
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
        al_drawings.clear();
        al_x.clear();
        al_y.clear();
        this.invalidate();
    }

    /**
     * Undoes the last marker; with none left it falls back to a full clear.
     */
    public void removeLast(){
        this.isDrawing = false;
        int idx = al_drawings.size();
        idx--;
        if(idx>=0) {
            al_drawings.remove(idx);
            al_x.remove(idx);
            al_y.remove(idx);
            this.invalidate();
        }else
            clearIamge();
    }

}
