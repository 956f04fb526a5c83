/*
 * Draws a horizontal battery sized to the view. A dark-grey outline covers the left 90% of the
 * width, and a filled cap covers the right 10% between 30% and 70% of the height. Inside the
 * outline, a bar's length is the level times the inner width.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A battery: its outline filled to the level, green, or red under 20 %. */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float power;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The level, 0 to 1. */
    public void setPower(float level) {
        // Clamped, so 1.5 draws full and -0.2 draws empty.
        power = Math.max(0, Math.min(1, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 2;
        float capWidth = getWidth() * 0.1f;
        float bodyRight = getWidth() - capWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(stroke, stroke, bodyRight - stroke, getHeight() - stroke, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bodyRight, getHeight() * 0.3f, getWidth(), getHeight() * 0.7f, paint);
        // Red only below 0.2, so exactly 0.2 is green.
        paint.setColor(power < 0.2f ? Color.rgb(255, 65, 81) : Color.rgb(86, 195, 50));
        // For example, with width 100, height 40 and level 0.5: the cap is 10 wide and the body
        // ends at 90. The bar runs from x 4 to 4 + 82 × 0.5 = 45, and from y 4 to 36.
        canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + (bodyRight - stroke * 4) * power, getHeight() - stroke * 2, paint);
    }
}
