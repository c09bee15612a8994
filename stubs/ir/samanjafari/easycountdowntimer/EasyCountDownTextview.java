// Stand-in for the EasyCountDownTimer library (not served by any registry here): a
// LinearLayout whose one TextView shows the time left of an android.os.CountDownTimer.
package ir.samanjafari.easycountdowntimer;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Locale;

public class EasyCountDownTextview extends LinearLayout {
    private final TextView text;
    private long millis;
    private boolean onlySeconds, showDays, showHours;
    private CountDownTimer timer;
    private CountDownInterface listener;

    public EasyCountDownTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text);
    }

    public void setTime(int days, int hours, int minutes, int seconds) {
        millis = (((days * 24L + hours) * 60 + minutes) * 60 + seconds) * 1000;
        show(millis);
    }

    public void showOnlySecond(boolean only) { onlySeconds = only; show(millis); }

    public void setShowDays(boolean show) { showDays = show; show(millis); }

    public void setShowHours(boolean show) { showHours = show; show(millis); }

    public void setTextColor(int color) { text.setTextColor(color); }

    public void setOnTick(CountDownInterface listener) { this.listener = listener; }

    public void startTimer() {
        stopTimer();
        timer = new CountDownTimer(millis, 1000) {
            @Override public void onTick(long left) {
                show(left);
                if (listener != null) listener.onTick(left);
            }

            @Override public void onFinish() {
                show(0);
                if (listener != null) listener.onFinish();
            }
        }.start();
    }

    public void stopTimer() {
        if (timer != null) timer.cancel();
        timer = null;
    }

    private void show(long ms) {
        long s = (ms + 999) / 1000, m = showHours || showDays ? s / 60 % 60 : s / 60, h = showDays ? s / 3600 % 24 : s / 3600;
        String t = onlySeconds ? String.valueOf(s) : String.format(Locale.US, "%02d:%02d", m, s % 60);
        if (!onlySeconds && showHours) t = String.format(Locale.US, "%02d:", h) + t;
        if (!onlySeconds && showDays) t = s / 86400 + ":" + t;
        text.setText(t);
    }
}
