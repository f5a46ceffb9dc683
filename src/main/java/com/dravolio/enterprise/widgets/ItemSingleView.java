/*
 * Renders a settings-style row with left text, right text, an optional arrow icon and dividers on
 * the inner ll_content. The XML constructor inflates the row, then reads the ItemSingleView styled
 * attributes and applies them through setData; the one-argument constructor only inflates, leaving
 * the layout's own values. After construction, setters change the texts, the arrow and the divider
 * mode directly on the child views.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.ScreenUtils;

public class ItemSingleView extends LinearLayoutCompat {

    /**
     * Aliases of the LinearLayoutCompat divider flags, for passing to setShowDividers.
     */
    public final static int SHOW_DIVIDER_NONE = LinearLayoutCompat.SHOW_DIVIDER_NONE;
    public final static int SHOW_DIVIDER_BEGINNING = LinearLayoutCompat.SHOW_DIVIDER_BEGINNING;
    public final static int SHOW_DIVIDER_MIDDLE = LinearLayoutCompat.SHOW_DIVIDER_MIDDLE;
    public final static int SHOW_DIVIDER_END = LinearLayoutCompat.SHOW_DIVIDER_END;

    /**
     * Divider mode used when the XML gives none: a divider at the end only.
     */
    private static final int default_Divider = SHOW_DIVIDER_END;

    private Context context;
    private LinearLayoutCompat ll_content;
    private TextView tv_left;
    private TextView tv_right;
    private ImageView iv_arrow;

    private String leftTextString;
    private int leftTextColor;
    private int leftTextSize;

    private String rightTextString;
    private int rightTextColor;
    private int rightTextSize;

    /**
     * Fallback text size, given as 15 sp and turned into pixels in initView, which must therefore
     * run before setAttrs reads it.
     */
    private int defaultSize = 15;
    /**
     * Fallback colour for both texts when the XML sets none.
     */
    private int defaultTextColor = 0xFF333333;

    private int dividerLineType;
    private boolean showRightIcon;
    private Drawable dividerDrawable;

    public ItemSingleView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * initView must come first: setAttrs needs the converted defaultSize and the child views it
     * writes to.
     */
    public ItemSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        setAttrs(attrs);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_item_single, this, true);
        ll_content = findViewById(R.id.ll_content);
        tv_left = findViewById(R.id.tv_left);
        tv_right = findViewById(R.id.tv_right);
        iv_arrow = findViewById(R.id.iv_arrow);
        defaultSize = ScreenUtils.sp2px(context, defaultSize);

    }

    private void setAttrs(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ItemSingleView);

        // indices into R.styleable.ItemSingleView
        leftTextString = array.getString(4);
        leftTextColor = array.getColor(2, defaultTextColor);
        leftTextSize = array.getDimensionPixelSize(3, defaultSize);

        rightTextString = array.getString(7);
        rightTextColor = array.getColor(5, defaultTextColor);
        rightTextSize = array.getDimensionPixelSize(6, defaultSize);

        dividerLineType = array.getInt(1, default_Divider);
        showRightIcon = array.getBoolean(8, false);
        dividerDrawable = array.getDrawable(0);

        setData();
    }

    private void setData() {
        setTextValue(tv_left, leftTextString, leftTextColor, leftTextSize);
        setTextValue(tv_right, rightTextString, rightTextColor, rightTextSize);
        iv_arrow.setVisibility(showRightIcon ? VISIBLE : GONE);
        ll_content.setShowDividers(dividerLineType);
    }


    /**
     * An empty or missing text keeps whatever the layout already shows, while colour and size are
     * applied in every case, the size in pixels.
     */
    private void setTextValue(TextView view, String strValue, int colorValue, int sizeValue) {
        if (!TextUtils.isEmpty(strValue)) view.setText(strValue);
        view.setTextColor(colorValue);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeValue);
    }

    public TextView getLeftView() {
        return tv_left;
    }

    public TextView getRightView() {
        return tv_right;
    }

    public void setLeftString(CharSequence value) {
        tv_left.setText(value);
    }

    public void setRightString(CharSequence value) {
        tv_right.setText(value);
    }

    /**
     * Redirects divider changes to ll_content, so the flags affect the inner row rather than this
     * outer layout.
     */
    @Override
    public void setShowDividers(int showDividers) {
        ll_content.setShowDividers(showDividers);
    }

    public void setRightIcon(boolean show) {
        iv_arrow.setVisibility(show ? VISIBLE : GONE);
    }
}
