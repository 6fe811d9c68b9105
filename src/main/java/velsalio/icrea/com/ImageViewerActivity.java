/*
 * Shows every bitmap in the shared Constant.imagesList full screen in a ViewFlipper, starting at
 * the index passed as the "position" extra, and flips between them on horizontal flings. The
 * outcome goes back through the static AppController.RemovableImageName, not through a result
 * intent. The Show button and Back set it to an empty string. Confirming the delete dialog stores
 * the name of the image on screen. Flipper child indices match list indices, and the delete
 * handler depends on that.
 */
package velsalio.icrea.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import velsalio.icrea.com.VolleyLibrary.AppController;

public class ImageViewerActivity extends Activity
{
    private ViewFlipper mViewFlipper;
    private GestureDetector mGestureDetector;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        mViewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        Button btnDelete = (Button) findViewById(R.id.BtnDelete);

        Intent intent = getIntent();
        // Defaults to 0, the first image, when the extra is absent.
        int position = intent.getIntExtra("position", 0);
        if (intent.getStringExtra("HideDeleteButton").matches("Yes")) {
            // This line is used to hide the image delete button....
            btnDelete.setVisibility(View.GONE);
        }

        // Children are added in list order, so child i shows imagesList entry i; the delete
        // callback maps the displayed child back to the list by this index.
        for (int i = 0; i < Constant.imagesList.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(Constant.imagesList.get(i)._Image);
            mViewFlipper.addView(imageView);
        }

        mViewFlipper.setDisplayedChild(position);
        // Null in and out animations make every flip an instant swap.
        mViewFlipper.setInAnimation(null);
        mViewFlipper.setOutAnimation(null);

        // Create the Gesture Detector object with our custom implementation of the SimpleOnGestureListener
        CustomGestureDetector customGestureDetector = new CustomGestureDetector();
        mGestureDetector = new GestureDetector(this, customGestureDetector);

        findViewById(R.id.BtnShow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.RemovableImageName = "";
                ImageViewerActivity.this.finish();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(ImageViewerActivity.this).create();
                alertDialog.setTitle(ImageViewerActivity.this.getResources().getString(R.string.app_name));
                alertDialog.setMessage(ImageViewerActivity.this.getResources().getString(R.string.strImageDeleteMessage));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ImageViewerActivity.this.getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Read when Yes is tapped rather than when the dialog opened, so it names
                        // the image currently on screen.
                        int imgId = mViewFlipper.getDisplayedChild();
                        AppController.RemovableImageName = Constant.imagesList.get(imgId)._ImageName;
                        ImageViewerActivity.this.finish();
                    }
                });

                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ImageViewerActivity.this.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * Touches that no child view consumes arrive here and go to the gesture detector, which calls
     * onFling for quick swipes; the superclass result is still returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.mGestureDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        AppController.RemovableImageName = "";
        finish();
    }


    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {
        // Detect a horizontal fling and flip to the next or previous image.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            String swipe = "";
            // Minimum travel in pixels between the down and up points. A fling from x=300 to x=200
            // moves 100 left, which is above 50, so the next image shows; a 30-pixel move flips
            // nothing.
            float sensitvity = 50;

            if((e1.getX() - e2.getX()) > sensitvity){
                swipe += "Swipe Left\n";
            }else if((e2.getX() - e1.getX()) > sensitvity){
                swipe += "Swipe Right\n";
            }else{
                swipe += "\n";
            }

            // The vertical direction is recorded in the string, but only the horizontal entries
            // below choose a flip.
            if((e1.getY() - e2.getY()) > sensitvity){
                swipe += "Swipe Up\n";
            }else if((e2.getY() - e1.getY()) > sensitvity){
                swipe += "Swipe Down\n";
            }else{
                swipe += "\n";
            }

            if (swipe.contains("Swipe Left")) {
                // ViewFlipper wraps around, so a left fling on the last image returns to the
                // first.
                mViewFlipper.showNext();
            }
            if (swipe.contains("Swipe Right")) {
                mViewFlipper.showPrevious();
            }
            // Returning true marks every fling as handled, even one too short to flip.
            return true;
        }
    }

}
