/*
 * Draws vertical ticks at a fixed spacing across the view, shifted by an offset that setStep adds
 * to, so the ticks seem to slide as the finger drags.
 */
package com.teltalio.hdtelescope.binocularscamera.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The zoom roller: evenly spaced ticks that move with the finger. */
public class RollerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spacing;
    private float offset;

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        spacing = 16 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * density);
    }

    /** Moves the ticks by delta pixels; the caller invalidates. */
    public void setStep(float delta) {
        offset += delta;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Java's % keeps the sign of offset, so a negative result is moved into range, e.g.
        // spacing 32 and offset -40 give -8, then 24.
        float x = offset % spacing;
        if (x < 0) {
            x += spacing;
        }
        for (; x < getWidth(); x += spacing) {
            canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, paint);
        }
    }
}
