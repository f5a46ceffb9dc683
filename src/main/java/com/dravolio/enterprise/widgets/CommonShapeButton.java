/*
 * Text view styled in code as a clickable filled button with rounded corners. Its corner radius is
 * 4dp, e.g. 12 px at density 3.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.dravolio.enterprise.R;

/**
 * Button drawn as a rounded rectangle filled with the main colour, with white centred text.
 */
public class CommonShapeButton extends AppCompatTextView {

    public CommonShapeButton(Context context) {
        this(context, null);
    }

    public CommonShapeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(ContextCompat.getColor(context, R.color.main_color));
        shape.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        // These calls run after super has applied the XML attributes, so this background, text
        // colour and gravity replace any set in layout XML.
        setBackground(shape);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }
}
