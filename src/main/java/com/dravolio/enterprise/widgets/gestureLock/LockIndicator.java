/*
 * Draws a 3x3 grid of dots for a pattern: setPath stores a digit string and redraws, and onDraw
 * fills each dot whose digit is in that string with the main colour and outlines the rest in grey.
 * The view asks for 36dp square unless its parent fixes the size.
 */
package com.dravolio.enterprise.widgets.gestureLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dravolio.enterprise.R;

/**
 * Small 3x3 preview of a pattern: the points of the path given to setPath are filled.
 */
public class LockIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * @param path points 1-9 as digits, e.g. "1235"; "" shows no point filled
     */
    public void setPath(String path) {
        // Null becomes "", so the indexOf in onDraw never sees null.
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cells come from the shorter side, which keeps the grid square; for example, 90x120 px
        // gives 30 px cells.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        for (int i = 0; i < 9; i++) {
            // Dot i stands for digit i+1, so i=4 checks '5'; the order and any repeats in the path
            // don't matter.
            boolean on = path.indexOf((char) ('1' + i)) >= 0;
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? ContextCompat.getColor(getContext(), R.color.main_color) : 0xFFCCCCCC);
            // The column is i % 3 and the row is i / 3, so i=5 sits at (2.5, 1.5) cells with a
            // radius of a quarter cell.
            canvas.drawCircle(cell * (i % 3 + 0.5f), cell * (i / 3 + 0.5f), cell / 4, paint);
        }
    }
}
