/*
 * Hosts a MyDrawingView canvas with two buttons. One clears the drawing; the other composes the
 * drawing onto a 320x480 white bitmap and closes with RESULT_OK. The composed image is not put in
 * the result intent; it is left in the static finalImg field for whoever reads it after this
 * activity finishes.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import velsalio.icrea.com.Others.CustomControls.MyDrawingView;

public class MyDrawViewActivity extends Activity {

    MyDrawingView myDrawView;
    Canvas saveCanvas;
    /**
     * Static, so it outlives this activity and holds the last saved composition until the next
     * save replaces it.
     */
    static Bitmap finalImg = null;
    ImageView _img_savedSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_draw_view);

        myDrawView = (MyDrawingView) findViewById(R.id.draw);
        Button b= (Button) findViewById(R.id.button1);
        _img_savedSign = (ImageView)findViewById(R.id.img_savedSign);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    Bitmap drawing = myDrawView.getBitmap();
                    // The drawing is stretched to fill 320x480 whatever its own size, so its
                    // aspect ratio is not kept.
                    Bitmap save = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
                    Paint paint = new Paint();
                    paint.setColor(Color.WHITE);
                    saveCanvas = new Canvas(save);
                    saveCanvas.drawRect(new Rect(0, 0, 320, 480), paint);
                    // If getBitmap returned null, drawing.getWidth throws NullPointerException
                    // here, and the outer catch shows a short toast instead of closing.
                    saveCanvas.drawBitmap(drawing, new Rect(0, 0, drawing.getWidth(),

                            drawing.getHeight()), new Rect(0, 0, 320, 480), null);
                    finalImg = save;
                    try {
                        Intent in = new Intent();
                            // When this activity is hosted inside a parent activity, the result is
                            // set on the parent so the parent's caller receives it.
                            if (getParent() == null) {
                                setResult(Activity.RESULT_OK, in);
                            } else {
                                getParent().setResult(Activity.RESULT_OK, in);
                            }
                              finish();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    finish();
                    if (save == null) {
                        System.out.println("NULL bitmap save\n");
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Null error",

                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        Button btn_clear=(Button) findViewById(R.id.btn_clear);

        btn_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDrawView.clear();
            }
        });

    }

    /**
     * Only usable after the save button has created saveCanvas. It erases that canvas to
     * transparent.
     */
    public void clearCanvas() {
        saveCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }
}
