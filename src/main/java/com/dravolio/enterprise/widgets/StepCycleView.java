/*
 * Draws one step marker: a small circle centred in the view whose look follows status. Status 0
 * fills it with unDoColor, and any other value with doColor. Status 2 also adds a competeColor
 * ring of the same radius. Status comes from the StepCycle attribute, and setStatus changes it and
 * redraws.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;

public class StepCycleView extends View {
    private Paint paint;
    private Context mContext;
    private int doColor, unDoColor, competeColor;//默认填充颜色
    private int radius, strokeWidth;//圆半径、描边宽度
    /**
     * 0 and 1 differ only in fill color; only 2 adds the ring.
     */
    private int status;//0未到、1到当前、2过去
    private Point point;//中点
    public StepCycleView(Context context) {
        this(context,null);
        this.mContext = context;
        initView(mContext);
    }

    public StepCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.StepCycle);
        // Reads the first attribute of the StepCycle styleable; without it the marker starts at
        // status 1.
        status = array.getInt(0,1);

        this.mContext = context;

        initView(mContext);
    }


    private void initView(Context mContext) {
        // Radius and ring width are given in dp and converted once through ScreenUtils.dip2px, so
        // the circle keeps its size however large the view is.
        radius = ScreenUtils.dip2px(mContext,4.0F);
        strokeWidth = ScreenUtils.dip2px(mContext,2.0F);
        paint = new Paint();
        paint.setAntiAlias(true);// 去除锯齿
        unDoColor = CommonUtils.getColor(R.color.step_color1);
        doColor = CommonUtils.getColor(R.color.step_color2);
        competeColor = CommonUtils.getColor(R.color.step_color3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Recomputed on each draw so the circle stays centred after a resize.
        point = new Point(getWidth()/2,getHeight()/2);
        mDrawCircle(canvas,point,status==0?unDoColor:doColor);
        if (status==2) {
            mDrawStroke(canvas,point,competeColor);
        }

    }

    private void mDrawCircle(Canvas canvas,Point point,int color) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(point.x, point.y, radius, paint);
    }

    /**
     * The stroke is centred on the circle's edge, so the ring reaches half the stroke width beyond
     * the radius.
     */
    private void mDrawStroke(Canvas canvas,Point point,int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        canvas.drawCircle(point.x, point.y, radius,paint);

    }

    /**
     * invalidate schedules onDraw so the new status shows.
     */
    public void setStatus(int status) {
        this.status = status;
        invalidate();
    }
}
