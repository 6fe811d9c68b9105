/*
 * Animates a ProcessButton's progress from its current value to 100 in steps of 10, posting each
 * step through a Handler after a random delay of under one second, then notifies the listener
 * once.
 */
package velsalio.icrea.com.Others;

import android.os.Handler;

import com.dd.processbutton.ProcessButton;

import java.util.Random;

public class ProgressGenerator
{

    public interface OnCompleteListener {

        void onComplete();

    }

    private OnCompleteListener mListener;

    /**
     * Not reset by start; after one full run it holds 100, so a second start on the same instance
     * steps to 110 and completes at once.
     */
    private int mProgress;

    private Random random = new Random();

    public ProgressGenerator(OnCompleteListener listener) {
        mListener = listener;
    }

    public void start(final ProcessButton button) {

        // Created on the calling thread, so start must run on a thread with a Looper, such as the
        // main thread; each step then runs on that same thread.
        final Handler handler = new Handler();

        // Advance the progress in steps of 10 at random intervals until it reaches 100
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mProgress += 10;
                button.setProgress(mProgress);
                if (mProgress < 100) {
                    handler.postDelayed(this, generateDelay());
                } else {
                    // Reached once, when progress is no longer below 100; the listener is not
                    // null-checked.
                    mListener.onComplete();
                }
            }
        }, generateDelay());
    }

    private int generateDelay() {
        // Returns 0 to 999 ms, so ten steps from zero take under about 10 seconds.
        return random.nextInt(1000);
    }
}
