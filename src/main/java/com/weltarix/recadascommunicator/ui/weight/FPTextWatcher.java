/*
 * Debounces text edits. Each change cancels any pending message 0, and each completed change
 * schedules message 0 after the interval. The listener therefore fires once, on the Handler's
 * thread, only after typing has paused for that long. The one-argument constructor keeps the 500
 * ms default interval. Each Handler is created without a Looper argument, so the watcher must be
 * built on a thread that has one.
 */
package com.weltarix.recadascommunicator.ui.weight;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

public class FPTextWatcher implements TextWatcher {

    private CharSequence temp;
    private int editStart;
    private int editEnd;
    private final int charMaxNum = 10;

    private long interval = 500L;
    private Handler handler;
    private OnMessageListener listener;

    public FPTextWatcher(long interval, final OnMessageListener listener) {
        // The handler captures the constructor parameter, not the field, so a null listener simply
        // drops the message.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (listener != null) {
                        listener.OnHandleMessage();
                    }
                }
            }
        };
        this.interval = interval;
        this.listener = listener;
    }

    public FPTextWatcher(final OnMessageListener listener) {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (listener != null) {
                        listener.OnHandleMessage();
                    }
                }
            }
        };
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { //第一个参数为输入之前，输入框里面原有的内容
        // Cancels the callback scheduled by the previous edit. For example, with a 500 ms interval
        // and keys pressed 300 ms apart, the callback keeps moving and fires 500 ms after the last
        // key.
        handler.removeMessages(0);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { //第一个参数为onTextChanged方法触发后输入框里面的内容值
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only message 0 is scheduled, which matches the what value checked in handleMessage and
        // the id removed above.
        handler.sendEmptyMessageDelayed(0, interval);
    }

    public interface OnMessageListener {
        void OnHandleMessage();
    }
}
