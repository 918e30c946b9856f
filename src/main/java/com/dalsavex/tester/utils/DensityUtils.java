/*
 * Converts dp and sp sizes into pixels with the display metrics of the given context's resources;
 * sp values also follow the user's font scale.
 */
package com.dalsavex.tester.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    public static float dpValue(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spValue(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
