/*
 * Stand-in for the CircularCounter view library, which no registry serves: three concentric rings
 * whose widths, colours and values the app sets, each value drawn as that share of a full turn out
 * of 100.
 */
package com.db.circularcounter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularCounter extends View {
    private final Paint[] rings = new Paint[3];
    private final int[] values = new int[3];
    private final RectF bounds = new RectF();

    public CircularCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < rings.length; i++) {
            rings[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            rings[i].setStyle(Paint.Style.STROKE);
        }
    }

    private CircularCounter ringWidth(int ring, float width) {
        rings[ring].setStrokeWidth(width);
        invalidate();
        return this;
    }

    private CircularCounter ringColor(int ring, int color) {
        rings[ring].setColor(color);
        invalidate();
        return this;
    }

    /** Width of the outer ring. */
    public CircularCounter setFirstWidth(float width) {
        return ringWidth(0, width);
    }

    /** Width of the middle ring. */
    public CircularCounter setSecondWidth(float width) {
        return ringWidth(1, width);
    }

    /** Width of the inner ring. */
    public CircularCounter setThirdWidth(float width) {
        return ringWidth(2, width);
    }

    /** Colour of the outer ring. */
    public CircularCounter setFirstColor(int color) {
        return ringColor(0, color);
    }

    /** Colour of the middle ring. */
    public CircularCounter setSecondColor(int color) {
        return ringColor(1, color);
    }

    /** Colour of the inner ring. */
    public CircularCounter setThirdColor(int color) {
        return ringColor(2, color);
    }

    /** Values of the outer, middle and inner rings. */
    public void setValues(int first, int second, int third) {
        values[0] = first;
        values[1] = second;
        values[2] = third;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 0;
        for (int i = 0; i < rings.length; i++) {
            inset += rings[i].getStrokeWidth() / 2;
            bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(bounds, -90, Math.min(values[i], 100) * 3.6f, false, rings[i]);
            inset += rings[i].getStrokeWidth() / 2;
        }
    }
}
