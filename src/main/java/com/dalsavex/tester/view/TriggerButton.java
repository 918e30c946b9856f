/*
 * Draws an analog trigger as a button shape labelled L2 or R2, with a progress bar and a numeric
 * readout below it. The constructor builds the outline path, centres the label and places the bar,
 * then measures the readout. setAxisValue updates the readout and marks the trigger as passed once
 * it reaches full travel, and drawSelf paints the shape, the bar track, the filled part of the bar
 * and both texts.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import com.dalsavex.tester.R;
import com.dalsavex.tester.utils.DensityUtils;

public class TriggerButton extends ButtonView {

    /**
     * Any position other than POSITION_LEFT produces the right-hand shape.
     */
    public static final int POSITION_LEFT = 17;
    public static final int POSITION_RIGHT = 18;

    /**
     * 0 draws an empty bar and 1 draws a full one.
     */
    private float axisValue = 0.0f;

    private RectF progressRect;

    private String valueText;

    private float valueSize;
    private float valueX;
    private float valueY;

    private String keyText;
    private float keySize;
    private float keyX;
    private float keyY;

    private Path path;

    public TriggerButton(Context context, Paint paint, int position) {
        super(context, paint);

        // 按钮的矩形框，不包括进度条
        RectF r = new RectF(0, 0, DensityUtils.dpValue(context, 49.2f),
                DensityUtils.dpValue(context, 22.8f));
        float radiusCorner = DensityUtils.dpValue(context, 18f);

        path = new Path();
        // Left shape: it rises from the bottom-left corner and curves into the top edge, so only
        // the top-left corner is rounded.
        if (position == POSITION_LEFT) {
            keyText = "L2";

            path.moveTo(r.left, r.bottom);
            path.lineTo(r.left, r.top + radiusCorner);
            path.rQuadTo(0, -radiusCorner, radiusCorner, -radiusCorner);
            path.lineTo(r.right, r.top);
            path.lineTo(r.right, r.bottom);
        }
        else {
            keyText = "R2";

            // With no moveTo the path starts at the origin, which is r's top-left corner, and the
            // curve rounds the top-right corner.
            path.lineTo(r.right - radiusCorner, r.top);
            path.rQuadTo(radiusCorner, 0, radiusCorner, radiusCorner);
            path.lineTo(r.right, r.bottom);
            path.lineTo(r.left, r.bottom);
        }
        path.close();

        Rect textRect = new Rect();
        keySize = DensityUtils.spValue(context, 9);
        mPaint.setTextSize(keySize);
        mPaint.getTextBounds(keyText, 0, keyText.length(), textRect);
        // Centres the label: the baseline is half of the button height plus half of the text
        // height.
        keyX = (r.width() - textRect.width()) / 2;
        keyY = (r.height() + textRect.height()) / 2;

        // 进度条的矩形框
        float marginTop = DensityUtils.dpValue(context, 6f);
        float strokeWidth = DensityUtils.dpValue(context, 3.6f);

        progressRect = new RectF();
        // The bar is inset by half its stroke width at each end and begins marginTop below the
        // button.
        progressRect.left = r.left + strokeWidth / 2;
        progressRect.top = r.bottom + marginTop;
        progressRect.right = r.right - strokeWidth / 2;
        progressRect.bottom = progressRect.top + strokeWidth;

        setValueText();

        // Width ends at the bar's right edge, and height reaches the readout baseline measured for
        // "0".
        rect.set(0, 0, (int) progressRect.right, (int) valueY);
    }

    private void setValueText() {
        // Rounded rather than truncated: 0.5 gives 64, 0.503 gives 64, 1.0 gives 128.
        int value = Math.round(128 * axisValue);
        valueText = String.valueOf(value);

        Rect rect = new Rect();
        valueSize = DensityUtils.spValue(mContext, 9f);
        mPaint.setTextSize(valueSize);
        mPaint.getTextBounds(valueText, 0, valueText.length(), rect);

        valueX = (progressRect.width() - rect.width()) / 2;
        valueY = progressRect.bottom + rect.height();
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        // The bar thickness doubles as the stroke width for both bar lines.
        float strokeWidth = progressRect.height();

        // 按钮背景
        mPaint.setColor(backgroundColor);
        mPaint.setStrokeWidth(strokeWidth);
        // The outline is drawn in whatever style the inherited paint currently has.
        canvas.drawPath(path, mPaint);

        // 进度条的边框线
        mPaint.setColor(ContextCompat.getColor(mContext, pass ? R.color.colorBtnPass :
                R.color.colorBtnNormal));
        canvas.drawLine(progressRect.left, progressRect.top, progressRect.right, progressRect.top,
                mPaint);

        // 进度条的进度线
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorBtnPress));
        // The filled length is the bar width times axisValue, so 0.5 fills half the bar.
        canvas.drawLine(progressRect.left, progressRect.top,
                progressRect.left + progressRect.width() * axisValue, progressRect.top, mPaint);

        mPaint.setColor(frontColor);
        mPaint.setTextSize(keySize);
        canvas.drawText(keyText, keyX, keyY, mPaint);

        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorLine));
        mPaint.setTextSize(valueSize);
        canvas.drawText(valueText, valueX, valueY, mPaint);
    }

    public void setAxisValue(float v) {
        axisValue = v;
        setValueText();
        // Exact float equality: only a value of exactly 1.0f marks the trigger as passed, and
        // nothing in this class sets pass back to false.
        if (v == 1.0f)
            pass = true;
    }

}
