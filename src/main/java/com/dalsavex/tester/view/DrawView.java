/*
 * Base for small shapes drawn onto a shared canvas, each keeping its own offset and a range
 * rectangle. draw shifts the canvas to the offset so that subclasses paint in local coordinates
 * from 0,0. Subclasses size rect in their constructors, and setPosition then moves it.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class DrawView implements IDrawView {

    private float x;
    private float y;

    protected Rect rect;

    protected Context mContext;
    protected Paint mPaint;

    public DrawView(Context context, Paint paint) {
        mContext = context;
        mPaint = paint;

        x = 0;
        y = 0;

        rect = new Rect();
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(x, y);

        drawSelf(canvas);

        canvas.restore();
    }

    /**
     * 绘制自己，子类去实现。
     */
    protected abstract void drawSelf(Canvas canvas);

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        // The range keeps its size and moves to (x, y), so calling setPosition again places it anew.
        rect.offsetTo((int) x, (int) y);
    }

    @Override
    public Rect getRange() {
        // Returns the live rect rather than a copy, so a caller that changes it alters this view's
        // range.
        return rect;
    }
}
