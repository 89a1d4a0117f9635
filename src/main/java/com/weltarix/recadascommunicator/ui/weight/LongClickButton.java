/*
 * A button that extends a long press into repeated clicks. The long-click listener sets repeating
 * and posts repeatTask, which clicks and then posts itself again every 100 ms. Touch up, touch
 * cancel and detaching from the window all call stopRepeat, which clears the flag and removes the
 * pending task. Everything runs on the main looper.
 */
package com.weltarix.recadascommunicator.ui.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Button that keeps clicking while held: after a long press, performClick repeats every
 * REPEAT_INTERVAL ms until the finger leaves.
 */
public class LongClickButton extends AppCompatButton {

    /**
     * 100 ms gives about ten clicks per second while the button is held.
     */
    private static final long REPEAT_INTERVAL = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean repeating;

    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            // Guards a run that was already posted when stopRepeat cleared the flag.
            if (!repeating) {
                return;
            }
            // While disabled the task keeps rescheduling without clicking, so re-enabling during a
            // hold resumes the clicks.
            if (isEnabled()) {
                performClick();
            }
            handler.postDelayed(this, REPEAT_INTERVAL);
        }
    };

    public LongClickButton(Context context) {
        super(context);
        init();
    }

    public LongClickButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LongClickButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consumed, so no single click follows the release.
                repeating = true;
                // The first repeat click comes on the next message, not after a 100 ms delay.
                handler.post(repeatTask);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Stops before super handles the release, so no further repeat clicks follow it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            stopRepeat();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending task when the view leaves the window, so the handler does not keep
        // it running.
        stopRepeat();
        super.onDetachedFromWindow();
    }

    private void stopRepeat() {
        repeating = false;
        handler.removeCallbacks(repeatTask);
    }
}
