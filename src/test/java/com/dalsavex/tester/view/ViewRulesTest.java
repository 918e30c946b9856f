/*
 * Robolectric tests that check the rules of the drawn gamepad's parts and of the event log. Each
 * test builds a fresh view, drives it through key, motion or axis calls, and then checks the
 * return values, colours or pass flags. Fields with no accessor are read by reflection. The last
 * test draws in native graphics mode so that the view's drawing runs for real.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalsavex.tester.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalsavex.tester.HostedTest.color;
import static com.dalsavex.tester.HostedTest.joystick;
import static com.dalsavex.tester.HostedTest.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the drawn gamepad's parts and of the event log.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
    /**
     * The Robolectric application is the context for every view built here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void gamepadConsumesMappedKeyDownsAndPassesOtherKeysAndKeyUpsOn() {
        GamepadView gamepad = new GamepadView(context);
        // l1 is read by reflection so its press and pass flags can be checked after the key
        // events.
        ButtonView l1 = ReflectionHelpers.getField(gamepad, "l1");
        assertTrue(gamepad.onKeyDown(KeyEvent.KEYCODE_BUTTON_L1, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L1)));
        // C has no button on the gamepad, so its key-down is not consumed.
        assertFalse(gamepad.onKeyDown(KeyEvent.KEYCODE_BUTTON_C, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_C)));
        // A key-up returns false even for a mapped key, yet it still releases the button: press
        // ends false while pass stays true.
        assertFalse(gamepad.onKeyUp(KeyEvent.KEYCODE_BUTTON_L1, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L1)));
        assertFalse(l1.press);
        assertTrue(l1.pass);
    }

    @Test
    public void gamepadLeavesOnlyAnOffCentreHatToTheDefaultHandling() {
        GamepadView gamepad = new GamepadView(context);
        assertTrue(gamepad.onGenericMotionEvent(joystick(MotionEvent.AXIS_X, 0.3f)));
        // The hat at -1 is not consumed, while the off-centre X axis above is.
        assertFalse(gamepad.onGenericMotionEvent(joystick(MotionEvent.AXIS_HAT_X, -1f)));
    }

    @Test
    public void buttonKeepsThePassColourAfterReleaseUntilReset() {
        ButtonView button = new CircleButton(context, new Paint(), "A");
        button.press(true);
        // The release keeps the pass colours, and only reset() brings back the normal ones.
        button.press(false);
        assertEquals(color(R.color.colorBtnPass), button.backgroundColor);
        assertEquals(color(R.color.colorWhite), button.frontColor);
        button.reset();
        assertEquals(color(R.color.colorBtnNormal), button.backgroundColor);
        assertEquals(color(R.color.colorBlack), button.frontColor);
    }

    @Test
    public void triggerPassesOnlyAtFullTravelAndStaysPassed() {
        TriggerButton trigger = new TriggerButton(context, new Paint(), TriggerButton.POSITION_LEFT);
        // 0.99 is short of full travel, so pass stays false. It turns true only at 1.0, and
        // returning to 0 does not clear it.
        trigger.setAxisValue(0.99f);
        assertFalse(trigger.pass);
        trigger.setAxisValue(1.0f);
        assertTrue(trigger.pass);
        trigger.setAxisValue(0f);
        assertTrue(trigger.pass);
    }

    @Test
    public void stickMarksEdgePointsWithinToleranceUntilReset() {
        StickView2 stick = new StickView2(context, new Paint());
        stick.setAxisValue(0.9f, 0f);
        assertFalse(passed(stick, "passRight"));
        // 0.9 alone misses the right edge, but (0.95, 0.03) falls within tolerance. In the next
        // step, (-1, 1) marks left-bottom but not bottom.
        stick.setAxisValue(0.95f, 0.03f);
        assertTrue(passed(stick, "passRight"));
        stick.setAxisValue(-1f, 1f);
        assertTrue(passed(stick, "passLeftBottom"));
        assertFalse(passed(stick, "passBottom"));
        stick.reset();
        assertFalse(passed(stick, "passRight"));
        assertFalse(passed(stick, "passLeftBottom"));
    }

    @Test
    public void logCountRestartsOnAnotherKeyAndSkipsUnsupportedKeys() {
        EventLogView logs = (EventLogView) LayoutInflater.from(context).inflate(R.layout.layout_eventinfo, null);
        MotionTextView motions = logs.findViewById(R.id.tv_motions);
        TextView codes = logs.findViewById(R.id.tv_codes);
        // init gives the log the two child views from the inflated layout that it writes into.
        logs.init(motions, codes);
        // X, X, then Y logs codes 99, 99 and 100. The count restarts on Y, so the motions text
        // ends with a count of 1.
        for (int code : new int[]{KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_Y}) {
            logs.onKeyDown(code, key(KeyEvent.ACTION_DOWN, code));
        }
        // The unsupported C is refused and adds nothing to the codes text.
        assertFalse(logs.onKeyDown(KeyEvent.KEYCODE_BUTTON_C, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_C)));
        assertEquals("HID Code:99  99  100  ", codes.getText().toString());
        assertTrue(motions.getText().toString().endsWith("点击次数：1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void clearButtonStaysInItsCornerWhileTheTextScrolls() {
        FrameLayout frame = new FrameLayout(context);
        MotionTextView motions = new MotionTextView(context);
        frame.addView(motions, 200, 60);
        // Nine lines overflow the 60 px height, so the text can scroll.
        motions.setText("1\n2\n3\n4\n5\n6\n7\n8\n9");
        frame.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 200, 60);
        List<Float> centres = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                float[] centre = {cx, cy};
                // Each circle centre is mapped through the canvas's current matrix, so the
                // recorded y is in bitmap coordinates after any scroll translation.
                getMatrix().mapPoints(centre);
                centres.add(centre[1]);
            }
        };
        frame.draw(canvas);
        motions.scrollTo(0, 40);
        frame.draw(canvas);
        // Each draw must produce exactly one circle, and the second, after the 40 px scroll, must
        // sit at the same y as the first.
        assertEquals(Arrays.asList(centres.get(0), centres.get(0)), centres);
    }

    /**
     * Returns the named boolean pass field of the stick.
     */
    private static boolean passed(StickView2 stick, String point) {
        return ReflectionHelpers.getField(stick, point);
    }
}
