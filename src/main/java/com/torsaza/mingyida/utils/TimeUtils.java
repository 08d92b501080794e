/*
 * Counts whole seconds on the main looper and writes them as mm:ss into one TextView; startTimer
 * resets to 00:00 and restarts the chain, stopTimer halts it but keeps the count for getCount.
 */
package com.torsaza.mingyida.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.Locale;

/**
 * 录音计时：每秒加一，以 mm:ss 显示在 TextView 上
 */
public class TimeUtils {
    private TextView textView;
    private int count;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            count++;
            show();
            handler.postDelayed(this, 1000);
        }
    };

    public TimeUtils(TextView textView) {
        this.textView = textView;
    }

    public void startTimer() {
        // Removing any pending tick first keeps repeated starts from running two chains at double
        // speed.
        handler.removeCallbacks(tick);
        count = 0;
        show();
        handler.postDelayed(tick, 1000);
    }

    /** 可在任意线程调用 */
    public void stopTimer() {
        handler.removeCallbacks(tick);
    }

    public int getCount() {
        return count;
    }

    private void show() {
        // count 75 shows 01:15; from 6000 seconds on, the minutes take three digits.
        textView.setText(String.format(Locale.US, "%02d:%02d", count / 60, count % 60));
    }
}
