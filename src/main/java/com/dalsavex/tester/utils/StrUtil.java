/*
 * Formats strings with a fixed locale, whatever the device's language.
 */
package com.dalsavex.tester.utils;

import java.util.Locale;

public class StrUtil {

    public static String format(String format, Object... args) {
        return String.format(Locale.CHINA, format, args);
    }
}
