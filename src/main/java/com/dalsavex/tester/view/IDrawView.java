/*
 * Contract for elements GamepadView lays out by bounds, paints and resets.
 */
package com.dalsavex.tester.view;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * 可绘制的view.
 */
public interface IDrawView {

    Rect getRange();

    void setPosition(float left, float top);

    void draw(Canvas canvas);

    void reset();
}
