/*
 * A scrolling text view with a round clear button painted in its top-right corner. The circle's
 * size comes from the clear icon in init and its place from onSizeChanged, with calcPosition
 * centring the icon in it after each. onDraw paints the circle over the text, and onTouchEvent
 * tracks a press that starts inside it, calling the registered Callback's onClear on release.
 */
package com.dalsavex.tester.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dalsavex.tester.R;
import com.dalsavex.tester.utils.DensityUtils;

public class MotionTextView extends AppCompatTextView {
    private Context mContext;
    private Paint mPaint;
    /**
     * Optional; when null, a release still redraws but notifies no one.
     */
    private Callback mCallback;

    //按钮边框颜色
    private int mCircleColor;
    //清空按钮圆的半径
    private float mCircleRadius;

    /**
     * Circle bounds in view coordinates, a square with side twice mCircleRadius; both hit-testing
     * and drawing read it.
     */
    private RectF mCircleRect;
    //清空按钮图案
    private Bitmap mClearBg, mClearPressBg;
    //清空图案的绘制位置
    private float mClearX, mClearY;
    /**
     * True from a down inside the circle until the next up or cancel, and switches the drawing to
     * its pressed look.
     */
    private boolean press = false;

    public interface Callback {
        void onClear();
    }

    public MotionTextView(Context context) {
        this(context, null);
    }

    public MotionTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();

        setVerticalScrollBarEnabled(true);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(DensityUtils.dpValue(mContext, 1));

        mClearBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_clear_key);
        mClearPressBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_clear_key_press);
        //清空按钮实际绘制范围为圆圈外切矩形+内边距
        float padding = DensityUtils.dpValue(mContext, 5);
        // Math.max gives an int, so the halving truncates before the padding is added: a 47 by 40
        // icon with 10 pixels of padding gives 23 + 10 = 33.
        mCircleRadius = Math.max(mClearBg.getWidth(), mClearBg.getHeight()) / 2 + padding;
        mCircleRect = new RectF(0, 0, mCircleRadius * 2, mCircleRadius * 2);
        mCircleColor = Color.parseColor("#8a8a8a");
        // Places the icon against the circle at the origin; the real position follows in
        // onSizeChanged.
        calcPosition();
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //清空按钮的右边距恒定为paddingEnd+strokeWidth,顶边距恒定为paddingTop+strokeWidth
        mCircleRect.right = w - getPaddingEnd() - mPaint.getStrokeWidth();
        mCircleRect.left = mCircleRect.right - mCircleRadius * 2;
        mCircleRect.top = getPaddingTop() + mPaint.getStrokeWidth();
        mCircleRect.bottom = mCircleRect.top + mCircleRadius * 2;
        calcPosition();
    }

    //计算清除图案的绘制位置(左边缘x,上边缘y)
    private void calcPosition() {
        mClearX = mCircleRect.centerX() - mClearBg.getWidth() / 2;
        mClearY = mCircleRect.centerY() - mClearBg.getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is scrolled with the text; the button stays in the view's corner, where
        // onTouchEvent looks for it.
        canvas.save();
        canvas.translate(getScrollX(), getScrollY());

        //是否按下清空按钮
        if (press) {
            // When pressed, the circle is filled first and the outline then drawn over it in
            // white.
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ContextCompat.getColor(mContext, R.color.colorBtnPress));
            canvas.drawCircle(mCircleRect.centerX(), mCircleRect.centerY(), mCircleRadius, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(press ? ContextCompat.getColor(mContext, R.color.colorWhite) : mCircleColor);
        canvas.drawCircle(mCircleRect.centerX(), mCircleRect.centerY(), mCircleRadius, mPaint);
        canvas.drawBitmap(press ? mClearPressBg : mClearBg, mClearX, mClearY, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning here keeps the down from the text view, so its own scrolling does not
            // start on this gesture; a down outside the circle falls through to it.
            if (mCircleRect.contains(event.getX(), event.getY())) {
                press = true;
                invalidate();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The release is not hit-tested, so lifting anywhere after a press that began inside
            // the circle triggers onClear.
            if (press) {
                press = false;
                invalidate();
                //回调
                if (mCallback != null)
                    mCallback.onClear();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled press clears nothing.
            press = false;
            invalidate();
        }
        return super.onTouchEvent(event);
    }
}
