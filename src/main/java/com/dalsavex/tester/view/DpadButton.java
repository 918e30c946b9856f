/*
 * A D-pad direction button: a circle with an arrow inside, coloured by ButtonView's press state.
 * The arrow is built once, pointing up around the origin. Drawing moves the origin to the circle's
 * centre and rotates the canvas by the angle chosen from the position constant.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.dalsavex.tester.utils.DensityUtils;

public class DpadButton extends ButtonView {

    /**
     * The way the arrow points. Unknown values point up.
     */
    public static final int POSITION_UP = 17;
    public static final int POSITION_RIGHT = 18;
    public static final int POSITION_DOWN = 19;
    public static final int POSITION_LEFT = 20;

    private Path path;
    /**
     * Clockwise rotation in degrees applied to the up-pointing arrow: 0, 90, 180 or 270.
     */
    private float angle;

    private float buttonRadius;

    public DpadButton(Context context, Paint paint, int pos) {
        super(context, paint);

        switch (pos) {
            case POSITION_UP:
                angle = 0f;
                break;
            case POSITION_RIGHT:
                angle = 90f;
                break;
            case POSITION_DOWN:
                angle = 180f;
                break;
            case POSITION_LEFT:
                angle = 270f;
                break;
            default:
                angle = 0f;
                break;
        }

        buttonRadius = DensityUtils.dpValue(context, 9F);
        float pathWidth = DensityUtils.dpValue(context, 8.4F);
        float pathHeight = DensityUtils.dpValue(context, 10.8F);

        path = new Path();
        // The arrow tip is at the top, the head is pathWidth wide at y = 0, and the shaft, half as
        // wide, runs down to pathHeight / 2, so the shape is centred on the origin.
        path.moveTo(0, -pathHeight / 2);
        path.lineTo(-pathWidth / 2, 0);
        path.lineTo(-pathWidth / 4, 0);
        path.lineTo(-pathWidth / 4, pathHeight / 2);
        path.lineTo(pathWidth / 4, pathHeight / 2);
        path.lineTo(pathWidth / 4, 0);
        path.lineTo(pathWidth / 2, 0);
        path.close();

        // The range is the circle's bounding square.
        rect.set(0, 0, (int) (2 * buttonRadius), (int) (2 * buttonRadius));
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        // Save and restore keep the translation and rotation from leaking into later drawing on
        // this canvas.
        canvas.save();
        canvas.translate(buttonRadius, buttonRadius);
        canvas.rotate(angle);
        mPaint.setColor(backgroundColor);
        // The circle and arrow use whatever style mPaint currently has.
        canvas.drawCircle(0, 0, buttonRadius, mPaint);
        mPaint.setColor(frontColor);
        canvas.drawPath(path, mPaint);
        canvas.restore();
    }
}
