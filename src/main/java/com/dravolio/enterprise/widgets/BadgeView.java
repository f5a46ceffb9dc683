/*
 * Custom View that sizes itself from the count's text and paints a rounded background with the
 * text centred on it. setText stores the string, then requests both a new layout and a redraw,
 * because the width depends on the number of digits. The colour setters only redraw.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Count badge: the number in white on a red circle (a pill for wide numbers); a count of 0 draws
 * nothing.
 */
public class BadgeView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(0xFFF5222D);
        textPaint.setColor(Color.WHITE);
        // 11sp in pixels, so the text follows the font-size setting.
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(int count) {
        // Only 0 is hidden; negative counts are shown as they are, e.g. "-3".
        text = count == 0 ? "" : String.valueOf(count);
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (18 * getResources().getDisplayMetrics().density);
        // The box is at least an 18dp square; longer text adds half that size as padding. At
        // density 2, size is 36 px, and text measuring 30 px gives a width of max(36, 30 + 18) =
        // 48 px.
        int width = Math.max(size, (int) textPaint.measureText(text) + size / 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text.isEmpty()) return;
        // Using half the shorter side as the corner radius turns a square into a circle and a
        // wider box into a pill.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, circlePaint);
        // ascent is negative and descent positive, so subtracting their mean from the centre
        // places the middle of the glyphs on the vertical centre.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
    }
}
