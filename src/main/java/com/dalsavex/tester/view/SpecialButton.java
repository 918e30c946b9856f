/*
 * Draws the Select or Start button as a shape with a semicircular outer end and an inward-bowing
 * end facing the other button, with a centred label. The constructor's loc chooses the shape and
 * label, and drawSelf paints the path and label in the button's colours.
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
 * 一些特殊的按钮(Select, Start)
 */
public class SpecialButton extends ButtonView {
    private String keyText;
    private Path path;
    private float textX, textY;
    private float textSize;

    public SpecialButton(Context context, Paint paint, int loc) {
        super(context, paint);
        //主体
        RectF mainRect = new RectF(0, 0,
                DensityUtils.dpValue(context, 45),
                DensityUtils.dpValue(context, 22.8f));
        //弧半径
        float radius = DensityUtils.dpValue(context, 5);
        //高度的一半(圆端半径)
        float endRadius = mainRect.height() / 2;
        path = new Path();
        // 17 builds Select; any other value builds Start.
        if (loc == 17) {
            keyText = "Select";
            //外框路线
            path.moveTo(mainRect.left + endRadius, mainRect.top);
            path.lineTo(mainRect.right, mainRect.top);
            // The right edge runs top to bottom with its control point radius left of the edge at
            // mid-height, so it bows inward.
            path.rQuadTo(-radius, endRadius, 0, mainRect.height());
            path.lineTo(mainRect.left + endRadius, mainRect.bottom);
            path.rQuadTo(-endRadius, 0, -endRadius, -endRadius);
            path.rQuadTo(0, -endRadius, endRadius, -endRadius);
        } else {
            keyText = "Start";
            //外框路线
            path.lineTo(mainRect.right - endRadius, mainRect.top);
            path.rQuadTo(endRadius, 0, endRadius, endRadius);
            path.rQuadTo(0, endRadius, -endRadius, endRadius);
            path.lineTo(mainRect.left, mainRect.bottom);
            // Mirrors Select's right edge, bowing rightward, and ends back at the origin.
            path.rQuadTo(radius, -endRadius, 0, -mainRect.height());
        }
        //设置文字位置
        Rect textBound = new Rect();
        textSize = DensityUtils.spValue(context, 9);
        mPaint.setTextSize(textSize);
        mPaint.getTextBounds(keyText, 0, keyText.length(), textBound);
        // For the 45dp wide body, a label w pixels wide starts at (45dp - w) / 2, whichever text
        // was chosen above.
        textX = (mainRect.width() - textBound.width()) / 2;
        textY = (mainRect.height() + textBound.height()) / 2;

        rect.set(0, 0, (int) mainRect.right, (int) mainRect.bottom);
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        mPaint.setColor(backgroundColor);
        canvas.drawPath(path, mPaint);

        mPaint.setColor(frontColor);
        mPaint.setTextSize(textSize);
        canvas.drawText(keyText, textX, textY, mPaint);
    }
}
