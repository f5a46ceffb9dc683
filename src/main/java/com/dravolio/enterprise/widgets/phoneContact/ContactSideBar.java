/*
 * Draws the 27 letters A-Z and # evenly down its height and turns touches into letters. Each down
 * or move maps the finger's y to a slot, and a new slot highlights that letter, tells the listener
 * and shows it in the text view. Lifting or cancelling clears the highlight and hides that view.
 * The listener and the text view are each optional and may be set at any time.
 */
package com.dravolio.enterprise.widgets.phoneContact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Column of the letters A-Z and #; touching or sliding over a letter reports it and shows it large
 * in the text view given to setTextView until the finger lifts.
 */
public class ContactSideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * Slot of the letter under the finger, or -1 when there is none. onDraw colours it blue, and
     * onTouchEvent compares against it so that each letter is reported once per entry.
     */
    private int chosen = -1;

    public ContactSideBar(Context context) {
        this(context, null);
    }

    public ContactSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12sp through scaledDensity, so the letters follow the user's font scale.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice of the height; for example, 540 px gives 20 px per
        // letter.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? 0xFF1E88E5 : 0xFF666666);
            // Subtracting half of descent+ascent centres the glyphs vertically in their slice,
            // since ascent is negative.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to a slot by proportion: y=250 of 540 px gives 250/540*27 = 12.5, truncated to
        // 12, which is M.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textDialog != null) textDialog.setVisibility(INVISIBLE);
        } else if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) listener.onTouchingLetterChanged(LETTERS[index]);
            if (textDialog != null) {
                textDialog.setText(LETTERS[index]);
                textDialog.setVisibility(VISIBLE);
            }
        }
        // Redraws on every event, which also clears the highlight after a lift.
        invalidate();
        // Returning true keeps the gesture's later move and up events coming to this view.
        return true;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
