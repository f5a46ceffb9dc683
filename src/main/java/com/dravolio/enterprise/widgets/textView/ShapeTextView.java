package com.dravolio.enterprise.widgets.textView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * TextView drawn on a rounded shape: once a fill, stroke or radius is set, the background becomes
 * a rounded rectangle (2dp radius unless set) with that fill and a 1dp stroke.
 */
public class ShapeTextView extends AppCompatTextView {

    private GradientDrawable shape;

    public ShapeTextView(Context context) {
        this(context, null);
    }

    public ShapeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private GradientDrawable getShape() {
        // The shape is created once, on first use, and replaces any XML background. Later calls
        // change the same drawable.
        if (shape == null) {
            shape = new GradientDrawable();
            shape.setCornerRadius(2 * getResources().getDisplayMetrics().density);
            setBackground(shape);
        }
        return shape;
    }

    /**
     * @param colorId colour resource of the fill
     */
    public void setSolidColor(int colorId) {
        getShape().setColor(ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * @param colorId colour resource of the 1dp border
     */
    public void setStrokeColor(int colorId) {
        // The border is at least 1 px so it stays visible on low-density screens. For example,
        // density 2.75 gives 2 px.
        getShape().setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density),
                ContextCompat.getColor(getContext(), colorId));
    }

    /**
     * @param radius corner radius in dp
     */
    public void setCornersRadius(int radius) {
        // Overrides the 2dp default. For example, 4 at density 3 gives 12 px.
        getShape().setCornerRadius(radius * getResources().getDisplayMetrics().density);
    }
}
