/*
 * Draws a separator between RecyclerView items, either by filling a rectangle with a solid-colour
 * Paint or by stretching a Drawable, as chosen by the constructor through drawType. getItemOffsets
 * reserves room after each item for the divider, and onDraw paints into that room: a vertical list
 * gets horizontal lines below its items, and a horizontal list gets vertical lines to their right.
 * Constructors taking a Context use the Drawable path and fall back to R.drawable.line_divider,
 * while the colour constructors use the Paint path.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.ScreenUtils;

/**
 * RecycleView自定义分割线
 */

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private Drawable mDrawableDivider;
    private Context mContext;
    /**
     * When false, the default, the last visible child gets no line in a vertical list; set through
     * showLastLine.
     */
    private boolean lastLine;
    /**
     * In a vertical list, indents the left end of each line by 16dp past the list's left padding.
     */
    private boolean ispadding = true;
    /**
     * Thickness of the Paint divider; stays 1 unless a value other than -100 is passed.
     */
    private int mPaintDividerLength = 1;
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private int mOrientation;
    private DrawType drawType;

    /**
     * Selects which of the two drawing paths is used; the numeric type is only exposed through
     * getType.
     */
    public enum DrawType {

        USEPAINT(1), USEDRAWABLE(2);
        private final int type;

        DrawType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }


    /**
     * Default divider will be used
     */
    public RecycleViewDivider(Context mContext) {
        this(mContext, VERTICAL_LIST, -100);
        // mContext has to be set again after the delegating call because the three-argument
        // constructor never stores it. The paint-only constructors leave it null, so
        // drawHorizontal takes its context from the RecyclerView.
        this.mContext = mContext;
    }

    public RecycleViewDivider(Context mContext, boolean ispadding) {
        this(mContext, VERTICAL_LIST, -100);
        this.mContext = mContext;
        this.ispadding = ispadding;
    }

    public RecycleViewDivider(Context mContext, int orientation) {
        this(mContext, orientation, -100);
        this.mContext = mContext;
    }

    public RecycleViewDivider(Context mContext, int orientation, boolean ispadding) {
        this(mContext, orientation, -100);
        this.mContext = mContext;
        this.ispadding = ispadding;
    }

    public RecycleViewDivider(int orientation, int paintColor) {
        this(orientation, -100, paintColor);
    }


    /**
     * -100 as resId selects the default line_divider drawable; any orientation other than
     * RecyclerView.VERTICAL or HORIZONTAL is rejected with IllegalArgumentException.
     */
    public RecycleViewDivider(Context mContext, int orientation, int resId) {
        if (orientation != VERTICAL_LIST && orientation != HORIZONTAL_LIST) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        if (resId == -100) {
            mDrawableDivider = ContextCompat.getDrawable(mContext, R.drawable.line_divider);
        } else {
            mDrawableDivider = ContextCompat.getDrawable(mContext, resId);
        }
        drawType = DrawType.USEDRAWABLE;
    }

    /**
     * -100 keeps the default thickness of 1; the Paint is anti-aliased and set to fill, so
     * drawRect gives a solid bar.
     */
    public RecycleViewDivider(int orientation, int mPaintDividerLength, int paintColor) {
        if (orientation != VERTICAL_LIST && orientation != HORIZONTAL_LIST) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        if (mPaintDividerLength != -100) {
            this.mPaintDividerLength = mPaintDividerLength;
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(paintColor);
        mPaint.setStyle(Paint.Style.FILL);
        drawType = DrawType.USEPAINT;
    }

    private static final int HORIZONTAL_LIST = RecyclerView.HORIZONTAL;

    private static final int VERTICAL_LIST = RecyclerView.VERTICAL;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Offsets go only on the trailing side, right for horizontal lists and bottom for vertical
        // ones, so the first item starts flush and each divider is drawn into its item's trailing
        // gap.
        if (mOrientation == HORIZONTAL_LIST) {
            switch (drawType) {
                case USEPAINT:
                    outRect.set(0, 0, mPaintDividerLength, 0);
                    break;
                case USEDRAWABLE:
                    outRect.set(0, 0, mDrawableDivider.getIntrinsicWidth(), 0);
                    break;
            }
        } else if (mOrientation == VERTICAL_LIST) {
            switch (drawType) {
                case USEPAINT:
                    outRect.set(0, 0, 0, mPaintDividerLength);
                    break;
                case USEDRAWABLE:
                    outRect.set(0, 0, 0, mDrawableDivider.getIntrinsicHeight());
                    break;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Vertical lists stack rows, so their separators are horizontal lines; the drawing method
        // names follow the direction of the line, not the list orientation.
        if (mOrientation == VERTICAL_LIST) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        if (ispadding) {
            left = left + ScreenUtils.dip2px(parent.getContext(), 16.0F);
        }
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        // Skipping the last child leaves the final row without a line; with no children the count
        // becomes -1 and the loop does not run.
        if (!lastLine) {
            childCount = childCount - 1;
        }
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each line starts just below the child's bottom margin and spans the list width
            // between its paddings, plus the optional indent on the left.
            final int top = child.getBottom() + params.bottomMargin;
            int bottom;
            switch (drawType) {
                case USEPAINT:
                    bottom = top + ScreenUtils.dip2px(parent.getContext(), mPaintDividerLength);
                    if (mPaint != null) {
                        c.drawRect(left, top, right, bottom, mPaint);
                    }
                    break;
                case USEDRAWABLE:
                    if (mDrawableDivider != null) {
                        bottom = top + mDrawableDivider.getIntrinsicHeight();
                        mDrawableDivider.setBounds(left, top, right, bottom);
                        mDrawableDivider.draw(c);
                    }
                    break;
            }

        }
    }


    /**
     * Draws one vertical bar to the right of every child, the last one included, spanning the list
     * height between its top and bottom paddings; the Paint length is used as pixels here.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            int right;
            switch (drawType) {
                case USEPAINT:
                    right = left + mPaintDividerLength;
                    if (mPaint != null) {
                        c.drawRect(left, top, right, bottom, mPaint);
                    }
                    break;
                case USEDRAWABLE:
                    if (mDrawableDivider != null) {
                        right = left + mDrawableDivider.getIntrinsicWidth();
                        mDrawableDivider.setBounds(left, top, right, bottom);
                        mDrawableDivider.draw(c);
                    }
                    break;
            }
        }
    }

    /**
     * Takes effect on the next onDraw; only the vertical-list path reads it.
     */
    public void showLastLine(Boolean lastLine) {
        this.lastLine = lastLine;
    }
}
