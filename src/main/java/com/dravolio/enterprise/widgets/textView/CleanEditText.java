/*
 * Adds a clear button to an AppCompatEditText. The system clear icon, sized to the text height, is
 * set as the right compound drawable whenever the field is focused, enabled and non-empty, and
 * this is rechecked on every text and focus change. A tap released over the right padding while
 * the icon shows empties the field, and that text change hides the icon again.
 */
package com.dravolio.enterprise.widgets.textView;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear button at its end, shown while the field has focus and text; tapping the
 * button empties the field.
 */
public class CleanEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public CleanEditText(Context context) {
        this(context, null);
    }

    public CleanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // Bounds are needed because setCompoundDrawables draws with the drawable's own bounds;
        // here they form a square at the text size.
        clearDrawable.setBounds(0, 0, size, size);
    }

    private void updateClearIcon() {
        // Called from the super constructor through onTextChanged, before the icon exists.
        if (clearDrawable == null) return;
        Drawable[] drawables = getCompoundDrawables();
        boolean show = hasFocus() && isEnabled() && length() > 0;
        // Keeps the left, top and bottom drawables the layout gave and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the icon's width, so the hit area runs from the icon's
        // left edge to the view's right edge.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            setText("");
            // Consuming the up event keeps super.onTouchEvent from handling the same tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
