/*
 * A ProgressBar that is switched to indeterminate mode as soon as it is inflated from layout, so
 * it spins instead of showing a fraction.
 */
package velsalio.icrea.com.Others.CustomControls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Busy indicator shown while a list loads.
 */
public class AnimationView extends ProgressBar {

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
