/*
 * Draws a two-node vertical progress indicator: a line from a top dot to a bottom dot, coloured by
 * curStep. On each onDraw both end points are recomputed from the current height and padding. The
 * line segments are painted first and the dots over them, so the dots cover the line ends.
 * setCurStep stores the step and invalidates, and it is the only method that changes what is drawn
 * after construction.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;

/**
 * 纵向步骤view
 */
public class StepVerView extends View {

    private Context mContext;

    /**
     * Ring width and dot radius in pixels, set once in initView from 2dp and 4dp; their sum
     * offsets the dot centres from the edges.
     */
    private int strokeWidth;
    private int radius;
    private Point startP;   //左上角
    private Point endP;  //左下角

    /**
     * One Paint shared by all draw helpers, so each helper sets its style, width or colour before
     * drawing.
     */
    private Paint paint;

    private int mHeight;

    /**
     * A value of 1 draws the first-step state; every other value, including 0 or negatives, draws
     * the completed state.
     */
    private int curStep = 1;

    private int unDoColor;
    private int doColor;
    private int competeColor;

    public StepVerView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public StepVerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        radius = ScreenUtils.dip2px(context, 4);
        strokeWidth = ScreenUtils.dip2px(context, 2);
        paint = new Paint();
        paint.setAntiAlias(true);

        unDoColor = CommonUtils.getColor(R.color.step_color1);
        doColor = CommonUtils.getColor(R.color.step_color2);
        competeColor = CommonUtils.getColor(R.color.step_color3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mHeight = getHeight();
        // Example: at density 2, radius 8px plus stroke 4px gives 12, so with no padding the top
        // centre is (12, 12), and for a height of 100 the bottom centre is (12, 88).
        startP = new Point(radius + strokeWidth - getPaddingLeft(), radius + strokeWidth - getPaddingTop());
        endP = new Point(radius + strokeWidth - getPaddingLeft(), mHeight - (radius + strokeWidth) - getPaddingTop());

        if (curStep == 1) {
            // Step 1 splits the line at half of endP.y, not at the midpoint between the dots: with
            // endP.y 88 the done part runs to 44 and the rest is undone. The top dot gets a filled
            // circle plus a ring.
            mDrawLine(canvas, startP.x, startP.y, endP.x, endP.y / 2, doColor);
            mDrawLine(canvas, startP.x, endP.y / 2, endP.x, endP.y, unDoColor);
            mDrawCircle(canvas, startP, doColor);
            mDrawStroke(canvas, startP, competeColor);
            mDrawCircle(canvas, endP, unDoColor);
        } else {
            // Any other step paints the whole line and both dots as done and moves the ring to the
            // bottom dot.
            mDrawLine(canvas, startP.x, startP.y, endP.x, endP.y, doColor);
            mDrawCircle(canvas, startP, doColor);
            mDrawCircle(canvas, endP, doColor);
            mDrawStroke(canvas, endP, competeColor);
        }
    }

    private void mDrawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, int color) {
        paint.setStyle(Paint.Style.STROKE);
        // The line width is converted from 2dp on each call rather than read from strokeWidth.
        paint.setStrokeWidth(ScreenUtils.dip2px(mContext, 2));
        paint.setColor(color);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    private void mDrawCircle(Canvas canvas, Point point, int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(point.x, point.y, radius, paint);
    }

    private void mDrawStroke(Canvas canvas, Point point, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        // Drawn after mDrawCircle at the same centre and radius, the ring outlines the filled dot;
        // half of its stroke falls outside the radius.
        canvas.drawCircle(point.x, point.y, radius, paint);
    }

    public void setCurStep(int curStep) {
        this.curStep = curStep;
        invalidate();
    }
}
