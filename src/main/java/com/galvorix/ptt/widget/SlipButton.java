/*
 * Custom view holding one boolean, which onDraw paints and a touch release flips. setChecked is
 * the programmatic path and only repaints. The touch path repaints and then calls the stored
 * SwitchListener with the new value.
 */
package com.galvorix.ptt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-state switch drawn as a rounded track with a round knob: blue with the knob right when on,
 * grey with the knob left when off. A tap toggles it and tells the listener; setChecked doesn't.
 */
public class SlipButton extends View {
    private boolean checked;
    private SwitchListener listener;
    /**
     * paint and track are reused by every onDraw, so drawing allocates nothing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnChangeListener(String name, SwitchListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 28 dp, which resolveSize keeps unless the parent gives an exact or
        // smaller limit. At density 2 that is 104 by 56 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float r = h / 2;
        track.set(0, 0, getWidth(), h);
        paint.setColor(checked ? 0xFF3A8EE6 : 0xFFBBBBBB);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        // The knob's centre sits one radius in from the chosen end. The radius r - 2 leaves a 2 px
        // rim of track around the knob: with h = 56, r is 28 and the knob radius is 26.
        canvas.drawCircle(checked ? getWidth() - r : r, r, r - 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event keeps the whole gesture coming to this view, so the UP
        // arrives. The state flips once per release, before the listener runs, so the listener
        // receives the new value.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setChecked(!checked);
            if (listener != null) {
                listener.onCheckedChanged(checked);
            }
        }
        return true;
    }
}
