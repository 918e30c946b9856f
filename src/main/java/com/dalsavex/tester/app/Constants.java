/*
 * Holds the fixed set of key codes that EventLogView.onKeyDown treats as supported: the gamepad
 * shoulder, face, start, select and thumb buttons plus the four D-pad directions.
 */
package com.dalsavex.tester.app;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    /**
     * Filled by an instance initializer of an anonymous ArrayList subclass; contains boxes the int
     * key code and scans the 16 entries in order.
     */
    public static final List<Integer> SUPPORT_CODES = new ArrayList<Integer>() {{
        add(KeyEvent.KEYCODE_BUTTON_L2);
        add(KeyEvent.KEYCODE_BUTTON_L1);
        add(KeyEvent.KEYCODE_BUTTON_R1);
        add(KeyEvent.KEYCODE_BUTTON_R2);
        add(KeyEvent.KEYCODE_BUTTON_Y);
        add(KeyEvent.KEYCODE_BUTTON_X);
        add(KeyEvent.KEYCODE_BUTTON_A);
        add(KeyEvent.KEYCODE_BUTTON_B);
        add(KeyEvent.KEYCODE_BUTTON_START);
        add(KeyEvent.KEYCODE_BUTTON_SELECT);
        add(KeyEvent.KEYCODE_BUTTON_THUMBL);
        add(KeyEvent.KEYCODE_BUTTON_THUMBR);

        add(KeyEvent.KEYCODE_DPAD_UP);
        add(KeyEvent.KEYCODE_DPAD_LEFT);
        add(KeyEvent.KEYCODE_DPAD_DOWN);
        add(KeyEvent.KEYCODE_DPAD_RIGHT);
    }};
}
