/*
 * Tracks one finger over a 3x3 grid of points, records the order in which the points are touched
 * and reports the finished sequence through GestureCallBack. onTouchEvent fills path with
 * zero-based indices and locks the pad when the finger lifts. onDraw paints the lines and rings
 * from path and from the current touch point. clearDrawlineState empties path and unlocks the pad,
 * optionally after a red phase. The owner must call clearDrawlineState after every callback, or
 * the pad ignores all later touches.
 */
package com.dravolio.enterprise.widgets.gestureLock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dravolio.enterprise.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern pad: draws the points and the line the finger draws through them. Points are
 * numbered 1-9 row by row; when the finger lifts, the pattern (e.g. "1235") is checked against the
 * password (verify mode) or handed to onGestureCodeInput (set mode).
 */
public class GestureDrawline extends View {

    private final boolean isVerify;
    private final String passWord;
    private final GestureCallBack callBack;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor = 0xFFCCCCCC;
    private final int selectedColor;
    private final int errorColor = 0xFFF5222D;
    /**
     * Zero-based indices 0-8 in the order they were touched, each at most once; both onDraw and
     * the final code read it.
     */
    private final List<Integer> path = new ArrayList<>();
    private float touchX, touchY;
    private boolean drawing;
    /**
     * The finished pattern stays on screen, red, until clearDrawlineState's delay ends.
     */
    private boolean showError;
    /**
     * Set when a pattern is finished and cleared only by the delayed task in clearDrawlineState.
     */
    private boolean locked;

    public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
        super(context);
        this.isVerify = isVerify;
        this.passWord = passWord;
        this.callBack = callBack;
        selectedColor = ContextCompat.getColor(context, R.color.main_color);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Side of one grid square: a third of the shorter side, so the grid stays square in a view
     * that is not.
     */
    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        // Centres the 3x3 grid in the view. For a 900 x 1200 px view, cell is 300, the x offset is
        // 0 and the y offset is 150, so index 4, the middle point, sits at (450, 600).
        return (getWidth() - cell() * 3) / 2 + cell() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        return (getHeight() - cell() * 3) / 2 + cell() * (index / 3 + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Lines and selected rings share one colour, so an error turns both red.
        int lineColor = showError ? errorColor : selectedColor;
        float radius = cell() / 4;
        paint.setColor(lineColor);
        // Lines are drawn first, so the white-filled circles drawn afterwards cover the line ends
        // inside each point.
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)),
                    centerX(path.get(i)), centerY(path.get(i)), paint);
        }
        if (drawing && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            // Segment from the last selected point to the finger, drawn only while the finger is
            // down.
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = path.contains(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(selected ? lineColor : normalColor);
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
            if (selected) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), radius / 3, paint);
            }
        }
        // Leaves the paint set to fill for the next draw call.
        paint.setStyle(Paint.Style.FILL);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes and ignores every touch while a result is waiting to be cleared.
        if (locked) return true;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break follows, so a press also runs the MOVE branch and the point under the
                // first touch is selected at once.
                path.clear();
                drawing = true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    // A point counts as hit within cell/4 of its centre, the same as its drawn
                    // radius: 75 px for a 300 px cell.
                    if (!path.contains(i) && Math.hypot(touchX - centerX(i), touchY - centerY(i)) < cell() / 4) {
                        path.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                // A gesture that touched no point neither locks the pad nor calls back.
                if (path.isEmpty()) break;
                // Held until clearDrawlineState, so a second pattern cannot start meanwhile.
                locked = true;
                StringBuilder code = new StringBuilder();
                // Indices are shifted to 1-9, so path [0, 1, 2, 4] becomes "1235".
                for (int i : path) code.append(i + 1);
                if (!isVerify) {
                    callBack.onGestureCodeInput(code.toString());
                } else if (code.toString().equals(passWord)) {
                    callBack.checkedSuccess();
                } else {
                    callBack.checkedFail();
                }
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Clears the pattern; with a delay the pattern first shows red for that many milliseconds.
     */
    public void clearDrawlineState(long delayTime) {
        // With delayTime 0 the pattern is not shown red and is cleared on the next pass of the
        // message queue.
        if (delayTime > 0) {
            showError = true;
            invalidate();
        }
        postDelayed(() -> {
            showError = false;
            locked = false;
            path.clear();
            invalidate();
        }, delayTime);
    }

    public interface GestureCallBack {
        void onGestureCodeInput(String inputCode);

        void checkedSuccess();

        void checkedFail();
    }
}
