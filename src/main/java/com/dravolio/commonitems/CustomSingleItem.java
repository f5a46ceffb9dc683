package com.dravolio.commonitems;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.dravolio.enterprise.R;

/**
 * Form row: a label on the left and a value on the right, with an arrow once the row is made
 * clickable through setOnItemClickListener, or a switch once a switch listener is set. In XML,
 * android:text is the label and android:hint the value's placeholder.
 */
public class CustomSingleItem extends LinearLayout {

    private final TextView tvLeft;
    private final TextView tvRight;
    private final ImageView ivArrow;
    private SwitchCompat switchView;

    public CustomSingleItem(Context context) {
        this(context, null);
    }

    public CustomSingleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 48dp minimum height and 16dp side padding, in pixels. At density 2.0 that is 96px and
        // 32px.
        setMinimumHeight((int) (48 * density));
        setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        tvLeft = new TextView(context);
        tvLeft.setTextSize(15);
        tvLeft.setTextColor(0xFF333333);
        addView(tvLeft);
        tvRight = new TextView(context);
        tvRight.setTextSize(15);
        tvRight.setTextColor(0xFF666666);
        tvRight.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        tvRight.setPadding((int) (12 * density), 0, 0, 0);
        // Zero width with weight 1 lets the value fill the space between the label and the arrow
        // or switch, so it sits at the end.
        addView(tvRight, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ivArrow = new ImageView(context);
        ivArrow.setImageResource(R.drawable.ic_right_arrow);
        ivArrow.setVisibility(GONE);
        addView(ivArrow);
        // Indices follow this array: 0 is android:text (label) and 1 is android:hint
        // (placeholder). The array must be recycled after reading.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        tvLeft.setText(a.getText(0));
        tvRight.setHint(a.getText(1));
        a.recycle();
    }

    public String getLeftText() {
        return tvLeft.getText().toString();
    }

    public void setLeftText(String text) {
        tvLeft.setText(text);
    }

    public String getRightText() {
        return tvRight.getText().toString();
    }

    public void setRightText(String text) {
        tvRight.setText(text);
    }

    public String getRightString() {
        return tvRight.getText().toString();
    }

    /**
     * The value's view, which pickers write their choice into.
     */
    public TextView getRightView() {
        return tvRight;
    }

    /**
     * @param colorId colour resource of the value
     */
    public void setRightTextColor(int colorId) {
        // Takes a colour resource id, not a colour value. A raw ARGB int fails the resource lookup
        // and throws.
        tvRight.setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public void showRightImageView(boolean show) {
        ivArrow.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Makes the whole row clickable, shows the arrow and hands the row itself to the listener.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        ivArrow.setVisibility(VISIBLE);
        // Each call replaces the previous click listener. The arrow stays visible afterwards.
        setOnClickListener(v -> listener.onItemClick(this));
    }

    /**
     * Shows a switch at the end of the row, reporting its changes.
     */
    public void setSwitchCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // The switch is created once and added after the arrow. Later calls only swap its
        // listener.
        if (switchView == null) {
            switchView = new SwitchCompat(getContext());
            addView(switchView);
        }
        switchView.setOnCheckedChangeListener(listener);
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
