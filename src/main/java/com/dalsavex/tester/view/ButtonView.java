/*
 * Tracks whether a button is pressed and whether it has been pressed since the last reset, and
 * turns both into the background and foreground colours that subclasses paint with.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;

import com.dalsavex.tester.R;

public abstract class ButtonView extends DrawView implements IButton {

    @ColorInt
    int backgroundColor;

    @ColorInt
    int frontColor;

    boolean press = false;
    boolean pass = false;

    public ButtonView(Context context, Paint paint) {
        super(context, paint);
        updateColor();
    }

    @Override
    public void reset() {
        pass = false;
        updateColor();
    }

    @Override
    public void press(boolean flag) {
        press = flag;
        if (press) {
            pass = true;
        }
        updateColor();
    }

    private void updateColor() {

        // Pressed wins over passed, and passed wins over normal; e.g. after press(true) then
        // press(false), pass stays true, so the passed colour shows until reset.
        backgroundColor = ContextCompat.getColor(mContext, press ? R.color.colorBtnPress : pass ? R.color.colorBtnPass : R.color.colorBtnNormal);
        frontColor = ContextCompat.getColor(mContext, (press || pass) ? R.color.colorWhite : R.color.colorBlack);
    }
}
