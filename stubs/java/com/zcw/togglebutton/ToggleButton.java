// Stand-in for the ToggleButton widget library, which is not served here; only the members this
// app calls.
package com.zcw.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A switch drawn as a rounded track (green on, grey off) with a white knob at the right when on,
 * at the left when off. A click toggles and notifies; toggleOn/toggleOff notify;
 * setToggleOn/setToggleOff do not. Any thread may change the state.
 */
public class ToggleButton extends View {

    private static final int ON_COLOR = Color.parseColor("#4cd864");
    private static final int OFF_COLOR = Color.parseColor("#c8c8c8");

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private volatile boolean toggleOn;
    private OnToggleChanged listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    private void toggle() {
        if (toggleOn) {
            toggleOff();
        } else {
            toggleOn();
        }
    }

    public void toggleOn() {
        setToggleOn();
        notifyToggle();
    }

    public void toggleOff() {
        setToggleOff();
        notifyToggle();
    }

    public void setToggleOn() {
        toggleOn = true;
        postInvalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        postInvalidate();
    }

    private void notifyToggle() {
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 50 x 30 dp unless the layout gives a size.
        float density = getResources().getDisplayMetrics().density;
        int w = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
        int h = resolveSize((int) (30 * density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right <= left || height <= 0) {
            return;
        }
        boolean on = toggleOn;
        float radius = height / 2;

        paint.setColor(on ? ON_COLOR : OFF_COLOR);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float knob = radius - Math.max(2, height / 15);
        float cx = on ? right - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knob, paint);
    }
}
