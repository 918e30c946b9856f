/*
 * Draws one analog stick as a square box with centre lines and a cross marker at the current axis
 * position. It also fills a rectangle covering every position reached since the last reset, and
 * writes the position as text under the box. setAxisValue and reset both set the axis fields and
 * then recompute the marker, the reached area and the text in that order; drawSelf only paints
 * what they computed.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.dalsavex.tester.R;
import com.dalsavex.tester.utils.DensityUtils;

/**
 * 虚拟控制杆.
 */
public class StickView extends DrawView {
    private float axisValueX = 0, axisValueY = 0;
    private float radiusBorder, radiusStick, strokeWidth;
    private float cxStick, cyStick;
    //通过范围
    private RectF passRect;

    private float valueX, valueY, valueSize;
    private String valueText;

    public StickView(Context context, Paint paint) {
        super(context, paint);

        radiusBorder = DensityUtils.dpValue(context, 40);
        radiusStick = DensityUtils.dpValue(context, 5);
        strokeWidth = DensityUtils.dpValue(context, 1);
        passRect = new RectF(radiusBorder, radiusBorder, radiusBorder, radiusBorder);
        setStickPosition();

        setValueText();

        // The range is as tall as the text baseline, so the readout falls inside it.
        rect.set(0, 0, (int) (radiusBorder * 2), (int) valueY);
    }

    private void setStickPosition() {
        // An axis from -1 to 1 maps to 0 to twice the radius: with a radius of 80 pixels, x = -0.5
        // puts the marker at 80 - 40 = 40.
        cxStick = radiusBorder + radiusBorder * axisValueX;
        cyStick = radiusBorder + radiusBorder * axisValueY;
        passRect.top = Math.min(passRect.top, cyStick);
        passRect.left = Math.min(passRect.left, cxStick);
        passRect.bottom = Math.max(passRect.bottom, cyStick);
        passRect.right = Math.max(passRect.right, cxStick);
    }

    private void setValueText() {
        // Shows each axis as an integer offset from 128: -1 gives 0, 0 gives 128 and 1 gives 256;
        // the cast truncates toward zero, so -0.005 still shows 128.
        valueText = String.valueOf((int) (axisValueX * 128) + 128) + "," + String.valueOf((int) (axisValueY * 128) + 128);

        Rect textBound = new Rect();
        valueSize = DensityUtils.spValue(mContext, 9);
        mPaint.setTextSize(valueSize);
        mPaint.getTextBounds(valueText, 0, valueText.length(), textBound);
        valueX = radiusBorder - textBound.width() / 2;
        // The 10 added here is raw pixels, not dp.
        valueY = radiusBorder * 2 + textBound.height() + 10;
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        //边框
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorLine));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        canvas.drawRect(0, 0, radiusBorder * 2, radiusBorder * 2, mPaint);

        //已通过的范围
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorBtnPass));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(passRect, mPaint);

        //文字
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorLine));
        mPaint.setTextSize(valueSize);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(valueText, valueX, valueY, mPaint);

        //偏移范围
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorBtnPress));
        canvas.drawLine(0, radiusBorder, radiusBorder * 2, radiusBorder, mPaint);
        canvas.drawLine(radiusBorder, 0, radiusBorder, radiusBorder * 2, mPaint);

        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorBtnNormal));
        //控制杆
        canvas.drawLine(cxStick, Math.max(cyStick - radiusStick, 0),
                cxStick, Math.min(cyStick + radiusStick, radiusBorder * 2), mPaint);
        canvas.drawLine(Math.max(cxStick - radiusStick, 0), cyStick,
                Math.min(cxStick + radiusStick, radiusBorder * 2), cyStick, mPaint);
    }

    @Override
    public void reset() {
        axisValueX = 0;
        axisValueY = 0;
        // The reached area shrinks back to the centre point before the marker is placed again.
        passRect.set(radiusBorder, radiusBorder, radiusBorder, radiusBorder);
        setStickPosition();
        setValueText();
    }

    public void setAxisValue(float x, float y) {
        this.axisValueX = x;
        this.axisValueY = y;
        setStickPosition();
        setValueText();
    }
}
