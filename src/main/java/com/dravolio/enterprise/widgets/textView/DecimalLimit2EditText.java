package com.dravolio.enterprise.widgets.textView;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Number field: typing allows digits and one point with at most 2 decimals (setDecimalLimit
 * changes the count); an edit that would break the rule is refused. getDouble reads the value.
 */
public class DecimalLimit2EditText extends AppCompatEditText {

    private int decimalLimit = 2;

    public DecimalLimit2EditText(Context context) {
        this(context, null);
    }

    public DecimalLimit2EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            // A whole number put into an empty field (setText from code) is kept as given.
            if (dest.length() == 0 && end - start > 1
                    && source.subSequence(start, end).toString().matches("-?\\d*(\\.\\d*)?")) return null;
            // The text as it would read after the edit: the kept prefix, the inserted part, then
            // the kept suffix.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                    + dest.subSequence(dend, dest.length());
            // Returning "" drops the edit and null accepts it. While typing, ".5" and "3." pass,
            // but a minus sign never does.
            return result.matches("\\d*(\\.\\d{0," + decimalLimit + "})?") ? null : "";
        }});
    }

    public void setDecimalLimit(int limit) {
        // The new limit applies from the next edit; text already in the field is not rechecked.
        decimalLimit = limit;
    }

    /**
     * The value typed, 0 when the field is empty or holds only a point.
     */
    public double getDouble() {
        try {
            return Double.parseDouble(getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A disabled field shows its value but takes no focus or typing.
     */
    public void setEtEnabled(boolean enabled) {
        setEnabled(enabled);
        setFocusable(enabled);
        setFocusableInTouchMode(enabled);
    }

    public void setTextColorValue(int color) {
        setTextColor(color);
    }
}
