/*
 * Shows a titled remark box with an optional update/save toggle, set up from the RemarkView XML
 * attributes when the view is built. initView reads the attributes, inflates the layout and wires
 * the toggle; the setters later change the text, the editable state and whether the toggle shows.
 * A bill remark is kept in billRemark and appended on its own line after the user's text, and that
 * suffix is stripped again when editing starts, so only the user's part is edited. Each toggle
 * click reports the resulting edit state to the registered SaveRemarkClickListener.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;

public class RemarkView extends LinearLayout {
    private TextView tv_title;
    private TextView tv_upd;
    private EditText et_remark;
    private Context mContext;
    private String billRemark;
    private boolean isEdit = true;
    private boolean isUpd = false;
    private int bgId = 0;
    private int titleId = 0;
    private int hintId = 0;


    public RemarkView(Context context) {
        super(context);
        mContext = context;
        initView(null);
    }

    public RemarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Attributes are read by position in the RemarkView styleable array: 0 background, 1 hint,
        // 2 editable, 3 show toggle, 4 title. Absent attributes keep the field defaults, and attrs
        // is null when the one-argument constructor is used.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.RemarkView);
        isEdit = typedArray.getBoolean(2, isEdit);
        isUpd = typedArray.getBoolean(3, isUpd);
        // Any background resource set at index 0 turns on the rounded background.
        bgId = typedArray.getResourceId(0, 0);
        titleId = typedArray.getResourceId(4, R.string.text_remark);
        hintId = typedArray.getResourceId(1, R.string.text_hint_remark);
        LayoutInflater.from(mContext).inflate(R.layout.view_remark, this, true);
        tv_title = findViewById(R.id.tv_title);
        tv_upd = findViewById(R.id.tv_upd);
        et_remark = findViewById(R.id.et_remark);
        tv_upd.setVisibility(isUpd ? VISIBLE : GONE);
        tv_title.setText(titleId);
        et_remark.setEnabled(isEdit);
        et_remark.setHint(mContext.getString(isEdit ? hintId : R.string.text_remark_none));
        tv_upd.setOnClickListener(v -> {
            // The toggle's own label holds the state. text_update means not editing, so the click
            // enables the box and relabels the toggle text_save. Any other label ends editing and
            // hides the keyboard, but here it changes neither the label nor the box's enabled
            // state; setEdit is what restores text_update.
            if (StringUtils.getViewStr(tv_upd).equals(mContext.getString(R.string.text_update))) {
                isEdit = true;
                tv_upd.setText(mContext.getString(R.string.text_save));
                et_remark.setEnabled(isEdit);
                if (!TextUtils.isEmpty(billRemark)) {
                    // Strips the bill remark that setBillRemark appended, so "fix door\nB12" with
                    // billRemark "B12" becomes "fix door".
                    et_remark.setText(et_remark.getText().toString().replace("\n" + billRemark, ""));
                }
                et_remark.setSelection(et_remark.getText().length());
                et_remark.requestFocus();
                ToolUtils.softkey(mContext);
            } else {
                isEdit = false;
                ToolUtils.hideInput(mContext, tv_upd);
            }
            if (saveRemarkClickListener != null) {
                saveRemarkClickListener.saveRemarkClick(isEdit);
            }
        });
        if (bgId != 0) {
            setBackgroundResource(R.drawable.bg_radius5_write_shape);
        }
    }

    /**
     * 提交callback
     */
    public interface SaveRemarkClickListener {
        void saveRemarkClick(boolean isEdit);
    }

    private SaveRemarkClickListener saveRemarkClickListener;

    public void setRemark(String remark) {
        et_remark.setText(remark);
    }

    /**
     * Appends to the trimmed current text: "abc" and "X" give "abc\nX", and empty text gives just
     * "X". Each call appends again, and the stored value is the suffix the toggle later strips.
     */
    public void setBillRemark(String billRemark) {
        this.billRemark = billRemark;
        String remark = et_remark.getText().toString().trim();
        et_remark.setText(!TextUtils.isEmpty(remark) ? remark + "\n" + billRemark : billRemark);
    }

    public void setEdit(boolean edit) {
        tv_upd.setText(mContext.getString(R.string.text_update));
        isEdit = edit;
        et_remark.setEnabled(isEdit);
        et_remark.setHint(mContext.getString(isEdit ? hintId : R.string.text_remark_none));
    }

    public void setUpd(boolean isUpd) {
        this.isUpd = isUpd;
        tv_upd.setVisibility(isUpd ? VISIBLE : GONE);
    }

    public String getRemark() {
        return et_remark.getText().toString();
    }

    public void addSaveRemarkClick(SaveRemarkClickListener listener) {
        this.saveRemarkClickListener = listener;
    }

}
