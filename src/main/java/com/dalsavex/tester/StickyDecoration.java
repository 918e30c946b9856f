/*
 * Draws group headers and thin dividers for a RecyclerView list, using a callback that names the
 * group of each adapter position. getItemOffsets reserves a gap above each item: a full header
 * height for the first item of a group, a divider height otherwise. onDraw then paints into
 * exactly that gap above each visible child. Both paths share isFirstInGroup, which compares an
 * item's group name with its predecessor's, so the callback must return the same name for a
 * position in both passes. A null group name means no space and no drawing for that item.
 */
package com.dalsavex.tester;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dalsavex.tester.utils.DensityUtils;

public class StickyDecoration extends RecyclerView.ItemDecoration {

    @ColorInt
    private int mGroupBackground;
    @ColorInt
    private int mGroupTextColor;
    @ColorInt
    private int mDivideBackground;
    /**
     * Header height, derived in the constructor from the font metrics of the text size plus
     * padding above and below the text.
     */
    private float mGroupHeight;
    private float mDivideHeight;

    /**
     * Horizontal insets of the divider: it starts mMarginStart in from the left edge and stops
     * mMarginEnd short of the right edge.
     */
    private float mMarginStart;
    private float mMarginEnd;
    /**
     * Header text x offset from the left edge, and the gap between the header's bottom edge and
     * the text baseline.
     */
    private float mTextStart;
    private float mTextBottom;

    private Paint mPaint;

    private DecorationCallback mCallback;

    public StickyDecoration(Context context, DecorationCallback mCallback) {

        this.mCallback = mCallback;

        mGroupBackground = ContextCompat.getColor(context, R.color.colorGamepadBg);
        mGroupTextColor = ContextCompat.getColor(context, R.color.colorBlack);

        mDivideBackground = ContextCompat.getColor(context, R.color.colorLine);
        mDivideHeight = DensityUtils.dpValue(context, 0.2f);

        mMarginStart = DensityUtils.dpValue(context, 50);
        mMarginEnd = DensityUtils.dpValue(context, 15);

        mTextStart = DensityUtils.dpValue(context, 15);
        mTextBottom = DensityUtils.dpValue(context, 3);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(DensityUtils.spValue(context, 11));
        mPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // The header fits one line of text plus mTextBottom on each side; e.g. top -30 and bottom
        // 8 with mTextBottom 9 gives 38 + 18 = 56.
        mGroupHeight = fontMetrics.bottom - fontMetrics.top + 2 * mTextBottom;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // 当前recyclerview的左右边界
        final int left = parent.getLeft();
        final int right = parent.getRight();
        // 每一个子view的数量
        final int childCount = parent.getChildCount();
        // 遍历每一个子view，在它上方绘制分组栏或分割线
        for (int i = 0; i < childCount; i++) {

            View view = parent.getChildAt(i);
            // Adapter position of the child, the same key getItemOffsets used when it reserved
            // this child's gap.
            int position = parent.getChildAdapterPosition(view);
            String groupName = mCallback.getGroupName(position);
            // 如果position的数据为空，则没有悬浮栏 (getItemOffsets reserves no space for it either)
            if (groupName == null) {
                continue;
            }
            boolean isFirstInGroup = isFirstInGroup(position);
            int divideBottom = view.getTop();
            // The band ends at the child's top and reaches up by the height getItemOffsets
            // reserved; e.g. a header of 56 above a child whose top is 200 spans 144 to 200.
            int divideTop = (int) (divideBottom - (isFirstInGroup ? mGroupHeight : mDivideHeight));

            if (isFirstInGroup) {
                // The one Paint is recoloured before each shape, so its colour must be set
                // immediately before every draw call.
                mPaint.setColor(mGroupBackground);
                c.drawRect(left, divideTop, right, divideBottom, mPaint);

                mPaint.setColor(mGroupTextColor);
                // The baseline sits mTextBottom above the header's bottom edge.
                c.drawText(groupName, left + mTextStart, divideBottom - mTextBottom, mPaint);
            } else {
                mPaint.setColor(mDivideBackground);
                // Dividers are inset by the start and end margins, so unlike headers they do not
                // reach the list edges.
                c.drawRect(left + mMarginStart, divideTop, right - mMarginEnd, divideBottom, mPaint);
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // 获取每一个子view的位置
        int position = parent.getChildAdapterPosition(view);
        String groupName = mCallback.getGroupName(position);
        // 如果position的数据为空，则没有悬浮栏
        if (groupName == null) {
            return;
        }
        // 判断是否在分组中第一个位置，如果是，就设置偏移，用于绘制
        if (isFirstInGroup(position)) {
            // The top offset opens the gap that onDraw fills, and it must match the height onDraw
            // uses for the same case.
            outRect.top = (int) mGroupHeight;
        } else {
            outRect.top = (int) mDivideHeight;
        }
    }

    /**
     * 判断position是不是每一组中的第一个位置
     */
    private boolean isFirstInGroup(int pos) {
        // Position 0 has no predecessor, so it always starts a group.
        if (pos == 0) {
            return true;
        } else {
            String prevGroupId = mCallback.getGroupName(pos - 1);
            String groupId = mCallback.getGroupName(pos);
            // TextUtils.equals treats two nulls as equal, so a change from a name to null also
            // counts as the start of a new group.
            return !TextUtils.equals(prevGroupId, groupId);
        }
    }

    /**
     * Supplies the group name for an adapter position; returning null gives that item no header
     * and no divider.
     */
    public interface DecorationCallback {

        /**
         * 获取position位置item所在组的组名
         */
        String getGroupName(int position);
    }
}
