/*
 * A NumberPicker whose setValue does nothing for values in a caller-given set, leaving the current
 * value in place.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.HashSet;
import java.util.Set;

public class CustomNumberPicker extends NumberPicker {
    private Set<Integer> disabledValues = new HashSet<>();

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisabledValues(Set<Integer> disabledValues) {
        // Keeps the caller's set itself, so later changes to it apply; a null set makes setValue
        // throw.
        this.disabledValues = disabledValues;
    }

    @Override
    public void setValue(int value) {
        if (disabledValues.contains(value)) {
            return;
        }
        super.setValue(value);
    }
}
