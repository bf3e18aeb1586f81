/*
 * Each drawn frame paints a 90-degree arc. While spinning, the arc moves forward by STEP and
 * requests the next frame, so turning one way starts the loop and the other lets it end after one
 * last redraw.
 */
package ralvalio.app.booster.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Busy indicator: an arc that turns while spinning and stands still otherwise.
 */
public class ProgressWheel extends View {
    private static final int ARC_LENGTH = 90;  // degrees
    private static final int STEP = 6;         // degrees per frame

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    private int angle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 8 dp, converted to pixels through the display density. For example, a
        // density of 2.0 gives 16 px.
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(21, 101, 192));
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the thick arc inside the view. Without it the outer
        // half of the stroke would be clipped at the edges.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Canvas angles start at 3 o'clock, so subtracting 90 puts angle 0 at 12 o'clock.
        canvas.drawArc(bounds, angle - 90, ARC_LENGTH, false, paint);
        if (spinning) {
            // At 6 degrees per frame, one full turn takes 60 frames. The modulo wraps 354 + 6 back
            // to 0.
            angle = (angle + STEP) % 360;
            postInvalidateOnAnimation();
        }
    }
}
