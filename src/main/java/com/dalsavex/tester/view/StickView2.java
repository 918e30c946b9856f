/*
 * Draws a square test panel for a two-axis stick: a solid border, a dashed crosshair through the
 * centre, a dot at the stick position and an "x,y" readout below the square. setAxisValue stores
 * new axis values and recomputes both the dot position and the readout, which drawSelf then paints
 * with the shared inherited paint. While the dot moves, eight marker points (four corners and four
 * edge midpoints) latch on once the dot comes close enough to them, and they stay lit until reset
 * clears them.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;

import com.dalsavex.tester.R;
import com.dalsavex.tester.utils.DensityUtils;

public class StickView2 extends DrawView {

    /**
     * Reach tolerance in pixels: a corner or edge counts as reached within this distance, and
     * lining up with a centre line allows half of it.
     */
    private float space;
    /**
     * 摇杆圆点的半径
     */
    private float radiusStick;
    /**
     * 经过点的半径
     */
    private float radiusPassPoint;
    // 边框宽度
    private float widthStroke;

    /**
     * Side length of the square; axis values are scaled to it and every marker point lies on its
     * border.
     */
    private float lengthBorder;
    private float cxStick, cyStick;

    /**
     * Axis inputs: -1 places the dot at 0, 0 at the centre and 1 at lengthBorder.
     */
    private float axisValueX = 0.0f, axisValueY = 0.0f;

    private String valueText;

    private float valueSize;
    private float valueX;
    private float valueY;

    private PathEffect effectDash;
    private Path path;

    /**
     * Reached-point flags; setStickPosition only ever sets them to true and resetPass is the only
     * place that clears them.
     */
    private boolean passLeftTop = false;
    private boolean passTop = false;
    private boolean passRightTop = false;
    private boolean passLeft = false;
    private boolean passRight = false;
    private boolean passLeftBottom = false;
    private boolean passBottom = false;
    private boolean passRightBottom = false;

    public StickView2(Context context, Paint paint) {
        super(context, paint);

        space = DensityUtils.dpValue(context, 3f);
        radiusStick = DensityUtils.dpValue(context, 5f);
        radiusPassPoint = DensityUtils.dpValue(context, 2.5f);
        widthStroke = DensityUtils.dpValue(context, 1f);
        lengthBorder = DensityUtils.dpValue(context, 80f);

        // Dashes and gaps are each 3dp long, with a phase of 1.
        effectDash = new DashPathEffect(new float[]{
                DensityUtils.dpValue(mContext, 3), DensityUtils.dpValue(mContext, 3)}, 1);

        // One vertical and one horizontal line, each crossing the full square through its centre.
        path = new Path();
        path.moveTo(lengthBorder / 2, 0);
        path.rLineTo(0, lengthBorder);
        path.moveTo(0, lengthBorder / 2);
        path.rLineTo(lengthBorder, 0);

        setStickPosition();
        setValueText();

        // Bounds span the square plus the readout below it, using the valueY measured for the
        // initial "128,128" text.
        rect.set(0, 0, (int) lengthBorder, (int) valueY);
    }

    private void setStickPosition() {
        // Example: with lengthBorder 160 and axisValueX 0.5, cxStick = 80 * 1.5 = 120.
        cxStick = lengthBorder / 2 * (axisValueX + 1);
        cyStick = lengthBorder / 2 * (axisValueY + 1);

        // A corner is reached when both coordinates are within space of its two edges, compared
        // strictly.
        if (cxStick < space && cyStick < space) {
            passLeftTop = true;
        }

        // An edge midpoint is reached when the dot is within space/2 of the centre line and within
        // space of that edge.
        if (Math.abs(cxStick - lengthBorder / 2) < space / 2 && cyStick < space) {
            passTop = true;
        }

        if (lengthBorder - cxStick < space && cyStick < space) {
            passRightTop = true;
        }

        if (cxStick < space && Math.abs(cyStick - lengthBorder / 2) < space / 2) {
            passLeft = true;
        }

        if (lengthBorder - cxStick < space && Math.abs(cyStick - lengthBorder / 2) < space / 2) {
            passRight = true;
        }

        if (cxStick < space && lengthBorder - cyStick < space) {
            passLeftBottom = true;
        }

        if (Math.abs(cxStick - lengthBorder / 2) < space / 2 && lengthBorder - cyStick < space) {
            passBottom = true;
        }

        if (lengthBorder - cxStick < space && lengthBorder - cyStick < space) {
            passRightBottom = true;
        }
    }

    private void setValueText() {
        // The int cast truncates toward zero: 0.5 gives 64 + 128 = 192, -0.3 gives -38 + 128 = 90,
        // and 1.0 gives 256.
        int x = (int) (128 * axisValueX) + 128;
        int y = (int) (128 * axisValueY) + 128;

        valueText = String.valueOf(x) + ','
                + String.valueOf(y);

        // This local Rect hides the inherited rect field, so measuring the text leaves the view
        // bounds unchanged.
        Rect rect = new Rect();
        valueSize = DensityUtils.spValue(mContext, 9);
        // getTextBounds measures at the paint's current size, so the size must be set first;
        // drawSelf sets it again before drawing.
        mPaint.setTextSize(valueSize);
        mPaint.getTextBounds(valueText, 0, valueText.length(), rect);

        valueX = (lengthBorder - rect.width()) / 2;
        // The baseline sits one text height plus 10 pixels below the square.
        valueY = lengthBorder + rect.height() + 10;
    }

    @Override
    protected void drawSelf(Canvas canvas) {
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorLine));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(widthStroke);
        // Each draw sets style and width again because the previous draw left the paint in FILL
        // style.
        canvas.drawRect(0, 0, lengthBorder, lengthBorder, mPaint);

        mPaint.setPathEffect(effectDash);
        canvas.drawPath(path, mPaint);
        // The dash effect is removed right away so the text and circles drawn next are solid.
        mPaint.setPathEffect(null);

        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorLine));
        mPaint.setTextSize(valueSize);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(valueText, valueX, valueY, mPaint);

        mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorBtnPass));
        // The marker points drawn next reuse this colour and FILL style.
        canvas.drawCircle(cxStick, cyStick, radiusStick, mPaint);

        drawPass(canvas);
    }

    private void drawPass(Canvas canvas) {
        if (passLeftTop) {
            canvas.drawCircle(0, 0, radiusPassPoint, mPaint);
        }
        if (passTop) {
            canvas.drawCircle(lengthBorder / 2, 0, radiusPassPoint, mPaint);
        }
        if (passRightTop) {
            canvas.drawCircle(lengthBorder, 0, radiusPassPoint, mPaint);
        }
        if (passLeft) {
            canvas.drawCircle(0, lengthBorder / 2, radiusPassPoint, mPaint);
        }
        if (passRight) {
            canvas.drawCircle(lengthBorder, lengthBorder / 2, radiusPassPoint, mPaint);
        }
        if (passLeftBottom) {
            canvas.drawCircle(0, lengthBorder, radiusPassPoint, mPaint);
        }
        if (passBottom) {
            canvas.drawCircle(lengthBorder / 2, lengthBorder, radiusPassPoint, mPaint);
        }
        if (passRightBottom) {
            canvas.drawCircle(lengthBorder, lengthBorder, radiusPassPoint, mPaint);
        }
    }

    /**
     * Also clears the reached points, which setStickPosition alone never does, and recomputes the
     * readout.
     */
    @Override
    public void reset() {
        axisValueX = 0.0f;
        axisValueY = 0.0f;
        setStickPosition();
        setValueText();

        // Flags are cleared after the centred position is applied, so the panel always ends up
        // with no markers lit.
        resetPass();
    }

    private void resetPass() {
        passLeftTop = false;
        passTop = false;
        passRightTop = false;
        passLeft = false;
        passRight = false;
        passLeftBottom = false;
        passBottom = false;
        passRightBottom = false;
    }

    /**
     * Only updates state; the new dot and readout appear on the next drawSelf.
     */
    public void setAxisValue(float x, float y) {
        axisValueX = x;
        axisValueY = y;

        setStickPosition();
        setValueText();
    }

}
