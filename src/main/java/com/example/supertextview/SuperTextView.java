package com.example.supertextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

/**
 * Row with left, centre and right texts over a bottom divider; a switch appears at the end once
 * one of the switch methods is used. In XML, android:text is the left text, android:hint the right
 * text's placeholder, android:drawableEnd the icon after the right text (e.g. an arrow), and
 * android:checked shows the switch from the start with that state. Setters return the row so
 * they can be chained.
 */
public class SuperTextView extends LinearLayout {

    private final TextView leftView;
    private final TextView centerView;
    private final TextView rightView;
    private SwitchCompat switchView;
    private final Paint dividerPaint = new Paint();
    /**
     * 0 hides the bottom divider, and any other value draws it.
     */
    private int dividerLineType = 1;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) (48 * density));
        setPadding((int) (16 * density), 0, (int) (16 * density), 0);
        // LinearLayout skips onDraw by default, and the divider is drawn there.
        setWillNotDraw(false);
        dividerPaint.setColor(0xFFEEEEEE);
        leftView = addText(0xFF333333, Gravity.START, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The centre text takes the remaining width, pushing the right text and the switch to the
        // end.
        centerView = addText(0xFF333333, Gravity.CENTER, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightView = addText(0xFF666666, Gravity.END, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightView.setCompoundDrawablePadding((int) (4 * density));
        // Framework attributes, in ascending id order as obtainStyledAttributes needs.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.checked, android.R.attr.text, android.R.attr.hint, android.R.attr.drawableEnd});
        // The switch is created only when android:checked is given; otherwise it appears only once
        // a switch method is called.
        if (a.hasValue(0)) getSwitch().setChecked(a.getBoolean(0, false));
        // An unset attribute gives null, which leaves the view empty.
        leftView.setText(a.getText(1));
        rightView.setHint(a.getText(2));
        // A missing drawableEnd gives null, which leaves no icon.
        setRightIcon(a.getDrawable(3));
        a.recycle();
    }

    /**
     * Views are added in call order: left, centre, right, with a switch added later coming last.
     */
    private TextView addText(int color, int gravity, LayoutParams params) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(15);
        tv.setTextColor(color);
        tv.setGravity(gravity | Gravity.CENTER_VERTICAL);
        addView(tv, params);
        return tv;
    }

    public SuperTextView setLeftString(CharSequence text) {
        leftView.setText(text);
        return this;
    }

    public SuperTextView setCenterString(CharSequence text) {
        centerView.setText(text);
        return this;
    }

    public SuperTextView setRightString(CharSequence text) {
        rightView.setText(text);
        return this;
    }

    public String getRightString() {
        // Returns the text, not the hint, so it is empty while only the hint shows.
        return rightView.getText().toString();
    }

    /**
     * The right text's view, which pickers write their choice into.
     */
    public TextView getRightView() {
        return rightView;
    }

    public SuperTextView setLeftTextColor(int color) {
        leftView.setTextColor(color);
        return this;
    }

    public SuperTextView setRightTextColor(int color) {
        rightView.setTextColor(color);
        return this;
    }

    /**
     * @param size in sp
     */
    public SuperTextView setLeftTextSize(int size) {
        leftView.setTextSize(size);
        return this;
    }

    /**
     * @param size in sp
     */
    public SuperTextView setRightTextSize(int size) {
        rightView.setTextSize(size);
        return this;
    }

    /**
     * @param type 0 for no divider, otherwise a line along the bottom (the default)
     */
    public SuperTextView setDividerLineType(int type) {
        dividerLineType = type;
        invalidate();
        return this;
    }

    /**
     * Icon after the right text, e.g. an arrow; null removes it.
     */
    public SuperTextView setRightIcon(Drawable icon) {
        // setCompoundDrawables needs bounds, so the icon's intrinsic size is used.
        if (icon != null) icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        rightView.setCompoundDrawables(null, null, icon, null);
        return this;
    }

    public SuperTextView setRightIcon(int iconId) {
        return setRightIcon(ContextCompat.getDrawable(getContext(), iconId));
    }

    /**
     * The switch is created and appended on first use, so it sits after the right text.
     */
    private SwitchCompat getSwitch() {
        if (switchView == null) {
            switchView = new SwitchCompat(getContext());
            addView(switchView);
        }
        return switchView;
    }

    public SuperTextView setSwitchIsChecked(boolean checked) {
        getSwitch().setChecked(checked);
        return this;
    }

    /**
     * Reading the state also adds the switch when none is shown yet.
     */
    public boolean getSwitchIsChecked() {
        return getSwitch().isChecked();
    }

    public SuperTextView setSwitchCheckedChangeListener(OnSwitchCheckedChangeListener listener) {
        // The listener receives the switch itself and its new state.
        getSwitch().setOnCheckedChangeListener(listener::onCheckedChanged);
        return this;
    }

    public SuperTextView setOnSuperTextViewClickListener(OnSuperTextViewClickListener listener) {
        // Replaces any earlier click listener on the row, and the row is passed back to the
        // listener.
        setOnClickListener(v -> listener.onClickListener(this));
        return this;
    }

    public SuperTextView setRightTvClickListener(OnRightTvClickListener listener) {
        // Once it has a click listener, the right text consumes its own taps, so they do not reach
        // the row's listener.
        rightView.setOnClickListener(v -> listener.onClickListener());
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerLineType != 0) {
            // A 1 px line along the bottom, from the left padding to the right edge.
            canvas.drawRect(getPaddingLeft(), getHeight() - 1, getWidth(), getHeight(), dividerPaint);
        }
    }

    public interface OnSwitchCheckedChangeListener {
        void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
    }

    public interface OnSuperTextViewClickListener {
        void onClickListener(SuperTextView superTextView);
    }

    public interface OnRightTvClickListener {
        void onClickListener();
    }
}
