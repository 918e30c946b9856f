/*
 * One shared instance holds the pixel width, height and density copied from the display metrics
 * when init runs. Until init is called all three stay zero.
 */
package com.dalsavex.tester.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the screen's size and density, taken once at application start.
 */
public class ScreenUtil {

    private static final ScreenUtil INSTANCE = new ScreenUtil();

    private int screenWidth;
    private int screenHeight;
    private float density;

    public static ScreenUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
    }
}
