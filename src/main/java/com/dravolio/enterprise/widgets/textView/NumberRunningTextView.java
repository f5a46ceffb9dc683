package com.dravolio.enterprise.widgets.textView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Amount that counts up from 0 to its value in one second, then shows the given text as is.
 */
public class NumberRunningTextView extends AppCompatTextView {

    private ValueAnimator animator;

    public NumberRunningTextView(Context context) {
        this(context, null);
    }

    public NumberRunningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param content  the amount as text, e.g. "1234.50"; text that is no number is shown at once
     * @param negative counts the size of the amount with a leading "-"
     */
    public void setContent(String content, boolean negative) {
        // Cancels a running count so its updates cannot overwrite the new content.
        if (animator != null) animator.cancel();
        float value;
        try {
            // Commas are removed only for parsing, so "1,234.50" counts to 1234.5. The sign is
            // dropped, and negative adds it back.
            value = Math.abs(Float.parseFloat(content.replace(",", "")));
        } catch (NumberFormatException | NullPointerException e) {
            setText(content);
            return;
        }
        int point = content.indexOf('.');
        // The count shows as many decimals as the content. For example, "1234.50" gives "%.2f".
        String format = (negative ? "-" : "") + "%." + (point < 0 ? 0 : content.length() - point - 1) + "f";
        animator = ValueAnimator.ofFloat(0, value);
        animator.setDuration(1000);
        animator.addUpdateListener(a -> {
            // The last frame shows the content as given, so commas and trailing zeros appear
            // exactly.
            if (a.getAnimatedFraction() < 1) {
                setText(String.format(Locale.getDefault(), format, (float) a.getAnimatedValue()));
            } else {
                setText(content);
            }
        });
        animator.start();
    }
}
