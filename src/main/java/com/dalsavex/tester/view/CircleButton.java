/*
 * Round labelled button: an outline ring, a smaller filled disc coloured by press state, and the
 * label centred on the disc. The text position is measured once from the label's bounds at
 * construction, so the label is fixed for the button's lifetime.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;

import com.dalsavex.tester.R;
import com.dalsavex.tester.utils.DensityUtils;

public class CircleButton extends ButtonView {

    private float radiusBorder;
    private float radiusKeyBg;
    private float strokeWidth;

    private String keyText;
    private float textSize;
    private float textX;
    private float textY;

    public CircleButton(Context context, Paint paint, String text) {
        super(context, paint);

        keyText = text;

        radiusBorder = DensityUtils.dpValue(context, 15.6f);
        radiusKeyBg = DensityUtils.dpValue(context, 10.5f);

        strokeWidth = DensityUtils.dpValue(context, 1f);
        Rect textRect = new Rect();

        textSize = DensityUtils.spValue(context, 13.2F);
        // The text size is set here only for measuring; drawSelf sets it again because other
        // drawers using the same Paint can change it in between.
        mPaint.setTextSize(textSize);
        mPaint.getTextBounds(text, 0, text.length(), textRect);
        // Centres the text on the circle's centre at radiusBorder; e.g. radius 47 with text bounds
        // of 20 by 14 gives x 37 and baseline y 54.
        textX = radiusBorder - textRect.width() / 2;
        textY = radiusBorder + textRect.height() / 2;

        rect.set(0, 0, (int) (2 * radiusBorder), (int) (2 * radiusBorder));
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorLine));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        // The stroke is centred on the path, so half of the ring's stroke falls outside the range
        // square.
        canvas.drawCircle(radiusBorder, radiusBorder, radiusBorder, mPaint);

        mPaint.setColor(backgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(textSize);
        canvas.drawCircle(radiusBorder, radiusBorder, radiusKeyBg, mPaint);

        mPaint.setColor(frontColor);
        canvas.drawText(keyText, textX, textY, mPaint);

    }
}
