/*
 * Draws a gamepad diagram and lights up its parts from a game controller's input. The constructor
 * builds each element once with one shared Paint. It adds each element to mViews, which sets draw
 * and reset order, and adds each key-driven element to mButtonMap under its key code.
 * onSizeChanged places the elements relative to one another, and draw paints them in list order.
 * Key events press or release the mapped button, and generic motion events feed the trigger and
 * stick axes; each input path invalidates so the next frame shows the new state.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.dalsavex.tester.R;
import com.dalsavex.tester.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手柄的view.
 */
public class GamepadView extends View {
    private Context mContext;
    /**
     * The single Paint handed to every element built in initViews; its stroke starts at 5dp with
     * round caps and its color at the normal button color.
     */
    private Paint mPaint;

    /**
     * Outer margins in pixels, from 20dp and 10dp; marginLeft also sets the gap on the right edge,
     * and marginTop sets the gap between rows.
     */
    private int marginLeft, marginTop;
    //所有需要绘制的view
    private List<IDrawView> mViews = new ArrayList<>();
    //keyCode与view的对应
    private SparseArray<IButton> mButtonMap = new SparseArray<>();

    //肩放
    private RectangleButton l1, r1;
    //扳机
    private TriggerButton leftTrigger, rightTrigger;
    //方向键(含背景)
    private DpadBackground dpadBg;
    private DpadButton dpadUp, dpadDown, dpadLeft, dpadRight;
    //功能按钮
    private CircleButton buttonA, buttonB, buttonX, buttonY;
    //左右控制杆
    private StickView2 stickLeft, stickRight;
    //select与start键
    private SpecialButton buttonSelect, buttonStart;
    //L3 R3键
    private RectangleButton l3, r3;

    public GamepadView(Context context) {
        this(context, null);
    }

    public GamepadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so views inflated from layout and views built in code
     * get the same elements; being focusable, also in touch mode, lets the view keep receiving
     * controller key events after the screen is touched.
     */
    public GamepadView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initViews();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void init(Context context) {
        mContext = context;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(DensityUtils.dpValue(mContext, 5));
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorBtnNormal));

        marginLeft = (int) DensityUtils.dpValue(context, 20);
        marginTop = (int) DensityUtils.dpValue(context, 10);
    }

    /**
     * Element order here is draw order: the d-pad background is added before its four arrows so
     * they paint over it. The background and the two sticks get no key code, so onKeyDown and
     * onKeyUp never reach them.
     */
    private void initViews() {
        leftTrigger = new TriggerButton(mContext, mPaint, TriggerButton.POSITION_LEFT);
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_L2, leftTrigger);
        mViews.add(leftTrigger);

        l1 = new RectangleButton(mContext, mPaint, "L1");
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_L1, l1);
        mViews.add(l1);

        r1 = new RectangleButton(mContext, mPaint, "R1");
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_R1, r1);
        mViews.add(r1);

        rightTrigger = new TriggerButton(mContext, mPaint, TriggerButton.POSITION_RIGHT);
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_R2, rightTrigger);
        mViews.add(rightTrigger);

        dpadBg = new DpadBackground(mContext, mPaint);
        mViews.add(dpadBg);
        dpadUp = new DpadButton(mContext, mPaint, DpadButton.POSITION_UP);
        mButtonMap.put(KeyEvent.KEYCODE_DPAD_UP, dpadUp);
        mViews.add(dpadUp);
        dpadRight = new DpadButton(mContext, mPaint, DpadButton.POSITION_RIGHT);
        mButtonMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, dpadRight);
        mViews.add(dpadRight);
        dpadDown = new DpadButton(mContext, mPaint, DpadButton.POSITION_DOWN);
        mButtonMap.put(KeyEvent.KEYCODE_DPAD_DOWN, dpadDown);
        mViews.add(dpadDown);
        dpadLeft = new DpadButton(mContext, mPaint, DpadButton.POSITION_LEFT);
        mButtonMap.put(KeyEvent.KEYCODE_DPAD_LEFT, dpadLeft);
        mViews.add(dpadLeft);

        buttonA = new CircleButton(mContext, mPaint, "A");
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_A, buttonA);
        mViews.add(buttonA);
        buttonB = new CircleButton(mContext, mPaint, "B");
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_B, buttonB);
        mViews.add(buttonB);
        buttonX = new CircleButton(mContext, mPaint, "X");
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_X, buttonX);
        mViews.add(buttonX);
        buttonY = new CircleButton(mContext, mPaint, "Y");
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_Y, buttonY);
        mViews.add(buttonY);

        // SpecialButton builds its Select shape for 17 and its Start shape for any other value.
        buttonSelect = new SpecialButton(mContext, mPaint, 17);
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, buttonSelect);
        mViews.add(buttonSelect);
        buttonStart = new SpecialButton(mContext, mPaint, 18);
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_START, buttonStart);
        mViews.add(buttonStart);

        l3 = new RectangleButton(mContext, mPaint, "L3");
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_THUMBL, l3);
        mViews.add(l3);
        r3 = new RectangleButton(mContext, mPaint, "R3");
        mButtonMap.put(KeyEvent.KEYCODE_BUTTON_THUMBR, r3);
        mViews.add(r3);

        stickLeft = new StickView2(mContext, mPaint);
        mViews.add(stickLeft);
        stickRight = new StickView2(mContext, mPaint);
        mViews.add(stickRight);
    }

    /**
     * 值都要设为初始值.
     */
    public void reset() {
        // Resets every element, including those with no key code, then redraws once.
        for (IDrawView view : mViews)
            view.reset();
        invalidate();
    }

    /**
     * Elements keep their construction positions until the first size change, and are placed again
     * on every later one.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setViews(w, h);
    }

    /**
     * Sizes come from each element's range set at construction. Positions are chained, with most
     * calls reading the range of an element placed earlier, so reordering these calls would read
     * stale positions. Top row example: with width 1080, marginLeft 60, triggers 150 wide and
     * rectangle buttons 144 wide, interval is (1080 - 120 - 300 - 288) / 3 = 124, the same gap
     * between each neighbour.
     */
    private void setViews(int canvasWidth, int canvasHeight) {
        //------------肩放------------
        //肩放间的图间距
        int interval = (canvasWidth - marginLeft * 2 - leftTrigger.getRange().width() * 2 - l1.getRange().width() * 2) / 3;
        //最上边的扳机与肩放
        leftTrigger.setPosition(marginLeft, marginTop);
        // The rectangle buttons sit 2 pixels lower than the triggers, in raw pixels rather than
        // dp.
        l1.setPosition(leftTrigger.getRange().right + interval, marginTop + 2);
        r1.setPosition(l1.getRange().right + interval, marginTop + 2);
        rightTrigger.setPosition(r1.getRange().right + interval, marginTop);

        //------------方向键------------
        //dpad背景
        dpadBg.setPosition((canvasWidth / 2 - dpadBg.getRange().width()) / 2, leftTrigger.getRange().bottom + marginTop);
        // The d-pad background is centred in the left half of the width; the arrows keep this gap
        // from its centre point.
        int padding = (int) DensityUtils.dpValue(mContext, 20);
        // space1 is half the up arrow's width and space2 its height plus the gap; the right and
        // left arrows reuse these as their own height and width, so they must be the up arrow
        // turned sideways for the cross to stay even.
        int space1 = dpadUp.getRange().width() / 2, space2 = dpadUp.getRange().height() + padding;
        dpadUp.setPosition(dpadBg.getRange().centerX() - space1, dpadBg.getRange().centerY() - space2);
        dpadRight.setPosition(dpadBg.getRange().centerX() + padding, dpadBg.getRange().centerY() - space1);
        // Down shares the up arrow's left edge and starts the gap below the centre.
        dpadDown.setPosition(dpadUp.getRange().left, dpadBg.getRange().centerY() + padding);
        // Left starts space2 left of the centre, so a sideways arrow ends the gap short of it,
        // level with the right arrow.
        dpadLeft.setPosition(dpadBg.getRange().centerX() - space2, dpadRight.getRange().top);

        //------------功能键------------
        int centerX = canvasWidth * 3 / 4, centerY = dpadBg.getRange().centerY();
        // The face buttons centre on three quarters of the width and on the d-pad's centre line;
        // Y's top lines up with the d-pad background's top.
        buttonY.setPosition(centerX - buttonY.getRange().width() / 2, leftTrigger.getRange().bottom + marginTop);
        // space3 is half of Y's width, and space4 is the distance from the centre up to Y's top,
        // which becomes the reach of the whole diamond.
        int space3 = centerX - buttonY.getRange().left, space4 = centerY - buttonY.getRange().top;
        // X's left edge lies space4 left of the centre, and space3 is used as its half height, so
        // X is assumed as tall as Y is wide.
        buttonX.setPosition(centerX - space4, centerY - space3);
        // A mirrors Y below the centre: its bottom edge lands at centerY + space4.
        buttonA.setPosition(buttonY.getRange().left, space4 - buttonY.getRange().height() + centerY);
        // B mirrors X on the right, using Y's height as its width, so its right edge lands at
        // centerX + space4.
        buttonB.setPosition(space4 - buttonY.getRange().height() + centerX, buttonX.getRange().top);

        //------------select与start------------
        float padding2 = DensityUtils.dpValue(mContext, 15);
        // Select ends padding2 left of the middle and Start begins padding2 right of it, both
        // padding2 below A.
        buttonSelect.setPosition(canvasWidth / 2 - buttonSelect.getRange().width() - padding2, buttonA.getRange().bottom + padding2);
        buttonStart.setPosition(canvasWidth / 2 + padding2, buttonSelect.getRange().top);

        //------------other------------
        l3.setPosition(buttonSelect.getRange().right - l3.getRange().width(), buttonSelect.getRange().bottom + marginTop);
        r3.setPosition(buttonStart.getRange().left, l3.getRange().top);
        // The sticks sit at the two outer margins, with tops level with Select.
        stickLeft.setPosition(marginLeft, buttonSelect.getRange().top);
        stickRight.setPosition(canvasWidth - marginLeft - stickRight.getRange().width(), stickLeft.getRange().top);
    }

    /**
     * Overriding draw rather than onDraw makes the elements paint after everything View itself
     * draws.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        for (IDrawView view : mViews)
            view.draw(canvas);
    }

    /**
     * Every event updates both triggers and both sticks at once; an axis the event does not carry
     * reads as 0 and is applied as such.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        //油门类
        leftTrigger.setAxisValue(event.getAxisValue(MotionEvent.AXIS_BRAKE));
        rightTrigger.setAxisValue(event.getAxisValue(MotionEvent.AXIS_GAS));

        //控制杆
        stickLeft.setAxisValue(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
        stickRight.setAxisValue(event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));

        invalidate();

        // Events with hat movement go on to the default handling; all others are reported handled.
        float x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        if (x != 0 || y != 0) return super.onGenericMotionEvent(event);
        else return true;
    }

    /**
     * Only codes in mButtonMap are consumed; any other key falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mButtonMap.indexOfKey(keyCode) >= 0) {
            mButtonMap.get(keyCode).press(true);
            invalidate();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Release marks the button up, but unlike onKeyDown the event still goes on to the default
        // handling.
        if (mButtonMap.indexOfKey(keyCode) >= 0) {
            mButtonMap.get(keyCode).press(false);
            invalidate();
        }
        return super.onKeyUp(keyCode, event);
    }
}
