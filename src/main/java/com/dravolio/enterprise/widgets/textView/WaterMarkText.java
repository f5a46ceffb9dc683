/*
 * A TextView that centres its text, reads a rotation angle from its styled attributes, reports a
 * height 80 pixels taller than the normal measurement, and draws its text rotated by that angle
 * about the view's centre. The angle is set from layout attributes at construction or later
 * through setDegree, and onDraw reads it on every draw.
 */
package com.dravolio.enterprise.widgets.textView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.dravolio.enterprise.R;

/**
 * @description: TextView覆盖文字
 */
public class WaterMarkText extends TextView {
    /**
     * Rotation in degrees used by onDraw; it stays 0, which means unrotated text, unless the
     * attribute or setDegree sets it.
     */
    private int mDegree;

    public WaterMarkText(Context context) {
        this(context, null);
    }

    // 其中AttributeSet，里面包含了布局文件中为View所设置的各种属性
    public WaterMarkText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterMarkText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.WaterMarkText, defStyle, 0);
        int indexCount = typedArray.getIndexCount();

        for (int i = 0; i < indexCount; i++) {
            int attr = typedArray.getIndex(i);

            // 第一个自定义属性为旋转角度
            switch (attr) {
                // Index 0 is the first attribute of the WaterMarkText styleable; its integer value
                // becomes the angle, or 0 when it has no value.
                case 0:
                    mDegree = typedArray.getInt(attr, 0);
                    break;
            }
        }
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measurement must run first so that getMeasuredWidth and getMeasuredHeight hold
        // values; the height then gets 80 extra pixels, so a measured height of 100 becomes 180.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 修改测量的 高度
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + 80);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The canvas is shifted by the padding offsets before it is rotated, and save/restore keep
        // this translation and rotation out of any later drawing on the same canvas.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        canvas.rotate(mDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }

    public void setDegree(int mDegree) {
        this.mDegree = mDegree;
    }
}
