/*
 * Draws a small rounded-rectangle button with a centred label. The constructor fixes its outline
 * path, label position and size at the origin, and drawSelf paints them with the button's current
 * colours.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dalsavex.tester.utils.DensityUtils;

/**
 * 矩形按钮(L1,L3)
 */
public class RectangleButton extends ButtonView {
    private String keyText;
    private Path path;
    private float textX, textY;
    //文字大小
    private float textSize;

    public RectangleButton(Context context, Paint paint, String key) {
        super(context, paint);
        keyText = key;

        //主体
        RectF rectMain = new RectF(0, 0, DensityUtils.dpValue(context, 48), DensityUtils.dpValue(context, 21));
        //弧度
        float radius = DensityUtils.dpValue(context, 1.5f);
        path = new Path();
        //外框路线
        path.moveTo(rectMain.left + radius, rectMain.top);
        path.lineTo(rectMain.right - radius, rectMain.top);
        path.rQuadTo(radius, 0, radius, radius);
        path.lineTo(rectMain.right, rectMain.bottom - radius);
        path.rQuadTo(0, radius, -radius, radius);
        path.lineTo(rectMain.left + radius, rectMain.bottom);
        path.rQuadTo(-radius, 0, -radius, -radius);
        path.lineTo(rectMain.left, rectMain.top + radius);
        path.rQuadTo(0, -radius, radius, -radius);

        //设置文字坐标
        Rect textBound = new Rect();
        textSize = DensityUtils.spValue(context, 9);
        mPaint.setTextSize(textSize);
        mPaint.getTextBounds(key, 0, key.length(), textBound);
        // Centres the label: with the body 21dp tall, a label h pixels high gets its baseline at
        // (21dp + h) / 2, so its top sits at (21dp - h) / 2.
        textX = (rectMain.width() - textBound.width()) / 2;
        textY = (rectMain.height() + textBound.height()) / 2;

        rect.set(0, 0, (int) rectMain.right, (int) rectMain.bottom);
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        mPaint.setColor(backgroundColor);
        canvas.drawPath(path, mPaint);

        // Text size is set again here because the Paint passed in is not owned by this button
        // alone.
        mPaint.setTextSize(textSize);
        mPaint.setColor(frontColor);
        canvas.drawText(keyText, textX, textY, mPaint);
    }
}
