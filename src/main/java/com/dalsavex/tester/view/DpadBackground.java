/*
 * Precomputes, in view-local coordinates, the outline of a plus-shaped D-pad and strokes it on
 * every draw. The square's side is split into thirds, so the centre square and each arm are one
 * third wide. The arms' outer corners are rounded with quadratic curves of size fillet, while the
 * inner corners stay square. The range covers the full square so the shape can be placed with
 * setPosition.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.dalsavex.tester.R;
import com.dalsavex.tester.utils.DensityUtils;

public class DpadBackground extends DrawView {

    private Path path;
    private float strokeWidth;

    public DpadBackground(Context context, Paint paint) {
        super(context, paint);

        strokeWidth = DensityUtils.dpValue(context, 1F);

        float viewWidth = DensityUtils.dpValue(context, 82.8F);
        float viewHeight = DensityUtils.dpValue(context, 82.8F);

        RectF dpadRect = new RectF(0, 0, viewWidth, viewHeight);
        float padding = dpadRect.width() / 3;

        float fillet = DensityUtils.dpValue(context, 5F);
        float x = fillet;
        float y = fillet;

        path = new Path();

        // Starts on the top edge, fillet to the right of where the upper arm begins; (width -
        // padding) / 2 equals padding, so e.g. width 90 gives padding 30 and a start at x = 30 +
        // fillet. The segments then run clockwise around all four arms back to this point.
        path.moveTo(dpadRect.left + (dpadRect.width() - padding) / 2 + fillet, dpadRect.top);
        path.rLineTo(padding - 2 * x, 0);
        path.rQuadTo(x, 0, x, y);
        path.rLineTo(0, padding - y);
        path.rLineTo(padding - x, 0);
        path.rQuadTo(x, 0, x, y);
        path.rLineTo(0, padding - 2 * y);
        path.rQuadTo(0, y, -x, y);
        path.rLineTo(-padding + x, 0);
        path.rLineTo(0, padding - y);
        path.rQuadTo(0, y, -x, y);
        path.rLineTo(-padding + 2 * x, 0);
        path.rQuadTo(-x, 0, -x, -y);
        path.rLineTo(0, -padding + y);
        path.rLineTo(-padding + x, 0);
        path.rQuadTo(-x, 0, -x, -y);
        path.rLineTo(0, -padding + 2 * y);
        path.rQuadTo(0, -y, x, -y);
        path.rLineTo(padding - x, 0);
        path.rLineTo(0, -padding + y);
        path.rQuadTo(0, -y, x, -y);
        path.close();

        rect.set(0, 0, (int) dpadRect.right, (int) dpadRect.bottom);
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorLine));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, mPaint);

        // Leaves the Paint in fill style, so later drawing with this Paint fills rather than
        // strokes.
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void reset() {
        // nothing to do
    }
}
