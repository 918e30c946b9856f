/*
 * Focusable layout that shows live gamepad input in two text views handed over by init. One view
 * shows the axis values and a repeat counter, and the other shows a growing list of key codes.
 * Generic motion events refresh the cached axis readings and redraw the first view. Presses of
 * supported keys bump the counter, append the code and scroll the second view to its end. A
 * callback on the motion view clears the counter and the code log. init must run before any key
 * event, because the log buffer is created there.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsavex.tester.app.Constants;
import com.dalsavex.tester.utils.StrUtil;

public class EventLogView extends RelativeLayout {

    /**
     * Last axis readings, kept so that each refresh reprints all of them together.
     */
    private float axis_x;
    private float axis_y;
    private float axis_z;
    private float axis_rz;
    private float axis_brake;
    private float axis_gas;
    private float axis_hat_x;
    private float axis_hat_y;

    private TextView mCodeText;
    private MotionTextView mMotionText;
    private StringBuilder mKeyEventBuffer;
    /**
     * Counts consecutive presses of the same key; pressing a different key restarts the count.
     */
    private int lastCode = 0;
    private int clickCount = 0;

    public EventLogView(Context context) {
        super(context, null);
    }

    public EventLogView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Focus is needed for key events to reach onKeyDown.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void init(MotionTextView tv_motions, TextView tv_codes) {

        mMotionText = tv_motions;
        mCodeText = tv_codes;

        mMotionText.setCallback(() -> {
            clickCount = 0;
            updateMotions();

            mKeyEventBuffer = new StringBuilder("HID Code:");
            mCodeText.setText(mKeyEventBuffer.toString());
            // Scrolling back to the top keeps the shortened text from sitting at the old scroll
            // offset.
            mCodeText.scrollTo(0, 0);
        });

        updateMotions();

        mCodeText.setVerticalScrollBarEnabled(true);
        mCodeText.setScrollbarFadingEnabled(true);
        mCodeText.setMovementMethod(ScrollingMovementMethod.getInstance());

        mKeyEventBuffer = new StringBuilder("HID Code:");
        mCodeText.setText(mKeyEventBuffer.toString());
    }

    private void updateMotions() {
        StringBuilder buffer = new StringBuilder();
        // Floats are formatted with a fixed locale, so the decimal separator does not change with
        // the device language.
        buffer.append(StrUtil.format("HAT_X: %f  HAT_Y: %f\n", axis_hat_x, axis_hat_y))
                .append(StrUtil.format("AXIS_X: %f  AXIS_Y: %f\n", axis_x, axis_y))
                .append(StrUtil.format("AXIS_Z: %f  AXIS_RZ: %f\n", axis_z, axis_rz))
                .append(StrUtil.format("BREAK: %f  GAS: %f\n", axis_brake, axis_gas))
                .append(StrUtil.format("点击次数：%d", clickCount));
        mMotionText.setText(buffer.toString());
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        axis_hat_x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        axis_hat_y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);

        axis_x = event.getAxisValue(MotionEvent.AXIS_X);
        axis_y = event.getAxisValue(MotionEvent.AXIS_Y);
        axis_z = event.getAxisValue(MotionEvent.AXIS_Z);
        axis_rz = event.getAxisValue(MotionEvent.AXIS_RZ);

        axis_brake = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        axis_gas = event.getAxisValue(MotionEvent.AXIS_GAS);

        updateMotions();

        // With both hat axes at rest, the event is consumed here; otherwise it is also passed to
        // the parent handler.
        if (axis_hat_x == 0 && axis_hat_y == 0) {
            return true;
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (Constants.SUPPORT_CODES.contains(keyCode)) {

            // For example, presses A, A, B give counts 1, 2, then 1 for B.
            if (keyCode != lastCode) {
                clickCount = 0;
            }

            clickCount++;
            lastCode = keyCode;

            updateMotions();
            mKeyEventBuffer.append(keyCode).append("  ");
            mCodeText.setText(mKeyEventBuffer.toString());

            scrollCodes();

            return true;
        }

        // Unsupported keys fall through to normal key handling.
        return super.onKeyDown(keyCode, event);
    }

    void scrollCodes() {
        // Scrolls so that the last line touches the bottom edge; e.g. 12 lines of 40 px in a 300
        // px view give 480 and a scroll of 180.
        int delta = mCodeText.getLineCount() * mCodeText.getLineHeight();
        if (delta > mCodeText.getHeight()) {
            mCodeText.scrollTo(0, delta - mCodeText.getHeight());
        }
    }
}
