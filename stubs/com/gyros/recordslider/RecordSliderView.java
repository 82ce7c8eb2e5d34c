// Stand-in for the record slider library's view com.gyros.recordslider.RecordSliderView (no registry serves it):
// hold the mic to record, release to stop, slide sideways to cancel; a running time shows while recording and
// the recording stops by itself at the maximum time.
package com.gyros.recordslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public class RecordSliderView extends RelativeLayout {
    private final ImageView mic;
    private final TextView chronometer;
    private final TextView hint;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordSliderListener listener;
    private long maxTimeInMillis = Long.MAX_VALUE;
    private long startTime;
    private float downX;
    private boolean recording = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.uptimeMillis() - startTime;
            if (elapsed >= maxTimeInMillis) {
                finish(false);
                return;
            }
            showTime(elapsed);
            handler.postDelayed(this, Math.min(1000 - elapsed % 1000, maxTimeInMillis - elapsed));
        }
    };

    public RecordSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(8 * density);

        chronometer = new TextView(context);
        chronometer.setPadding(padding, padding / 2, padding, padding / 2);
        chronometer.setGravity(Gravity.CENTER);
        LayoutParams chronoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chronoParams.addRule(ALIGN_PARENT_LEFT);
        chronoParams.addRule(CENTER_VERTICAL);
        chronoParams.leftMargin = padding;
        addView(chronometer, chronoParams);
        showTime(0);

        hint = new TextView(context);
        hint.setText("< Desliza para cancelar");
        hint.setVisibility(INVISIBLE);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.addRule(CENTER_IN_PARENT);
        addView(hint, hintParams);

        mic = new ImageView(context);
        mic.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int micSize = Math.round(56 * density);
        LayoutParams micParams = new LayoutParams(micSize, micSize);
        micParams.addRule(ALIGN_PARENT_RIGHT);
        micParams.addRule(CENTER_VERTICAL);
        micParams.rightMargin = padding / 2;
        addView(mic, micParams);
        mic.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onMicTouch(event);
            }
        });
    }

    public void setOnRecordChangeListener(OnRecordSliderListener listener) {
        this.listener = listener;
    }

    public void setIconResourceMic(int resId) {
        mic.setImageResource(resId);
    }

    public void setMaxTimeInMillis(long maxTimeInMillis) {
        this.maxTimeInMillis = maxTimeInMillis;
    }

    public void setBackgroundResourceChronometer(int resId) {
        chronometer.setBackgroundResource(resId);
    }

    private boolean onMicTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downX = event.getRawX();
                startTime = SystemClock.uptimeMillis();
                recording = true;
                mic.setPressed(true);
                hint.setVisibility(VISIBLE);
                showTime(0);
                if (listener != null) {
                    listener.onStartRecord();
                }
                handler.postDelayed(tick, Math.min(1000, maxTimeInMillis));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    float dx = event.getRawX() - downX;
                    mic.setTranslationX(dx);
                    if (Math.abs(dx) > 100 * getResources().getDisplayMetrics().density) {
                        finish(true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    finish(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording) {
                    finish(true);
                }
                return true;
            default:
                return true;
        }
    }

    private void finish(boolean cancel) {
        recording = false;
        handler.removeCallbacks(tick);
        mic.setPressed(false);
        mic.setTranslationX(0);
        hint.setVisibility(INVISIBLE);
        showTime(0);
        if (listener != null) {
            if (cancel) {
                listener.onCancelRecord();
            } else {
                listener.onStopRecord();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(tick);
    }

    private void showTime(long millis) {
        long seconds = millis / 1000;
        chronometer.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
