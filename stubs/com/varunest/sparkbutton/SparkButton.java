// Stand-in for the SparkButton library (not served by any registry here): a toggling
// ImageView whose on state is shown as the activated state of its drawable.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SparkButton extends ImageView {
    private SparkEventListener listener;
    private boolean on;

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setEventListener(SparkEventListener listener) { this.listener = listener; }

    @Override
    public boolean performClick() {
        on = !on;
        setActivated(on);
        if (listener != null) listener.onEvent(this, on);
        super.performClick();
        return true;
    }

    public void playAnimation() {
        animate().cancel();
        animate().scaleX(1.2f).scaleY(1.2f).setDuration(150).withEndAction(new Runnable() {
            @Override public void run() { animate().scaleX(1f).scaleY(1f).setDuration(150); }
        });
    }
}
