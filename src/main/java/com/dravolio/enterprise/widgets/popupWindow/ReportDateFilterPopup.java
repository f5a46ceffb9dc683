/*
 * Report date-range picker with four period options (month, quarter, year, custom), recorded in
 * dateIndex as 0 to 3. Start and end date fields are shown only for custom. Picking month, quarter
 * or year tells the listener at once, passing the tapped view id and the index. Custom reveals the
 * date fields, which open date dialogs, and the listener is told only when tv_sure is tapped. Each
 * option tap moves the check mark iv_check to line up with that option. getStartDate and
 * getEndDate read back whatever text the fields hold.
 */
package com.dravolio.enterprise.widgets.popupWindow;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.DialogUtils;

public class ReportDateFilterPopup extends BasePopViewCustom {

    private TextView tv_month, tv_year, tv_quarter, tv_custom,
            tv_start_date, tv_end_date, tv_sure;

    private Group group_date;
    private ConstraintLayout cl_content;
    private Context mContext;
    private int dateIndex; // 0 月   1 季度   2 年   3自定义

    public ReportDateFilterPopup(Context context) {
        super(context);
        mContext = context;
        setContentView(R.layout.view_report_date_filter);
        initView();
        bindEvent();
    }

    /**
     * Restores an earlier choice by setting the index and texts and showing or hiding the date
     * group. It does not move the check mark.
     */
    public void setData(int index, String startDate, String endDate) {
        dateIndex = index;
        tv_start_date.setText(startDate);
        tv_end_date.setText(endDate);
        setDateView();
    }

    private void initView() {
        cl_content = findViewById(R.id.cl_content);
        tv_month = findViewById(R.id.tv_month);
        tv_year = findViewById(R.id.tv_year);
        tv_quarter = findViewById(R.id.tv_quarter);
        tv_custom = findViewById(R.id.tv_custom);
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_sure = findViewById(R.id.tv_sure);
        group_date = findViewById(R.id.group_date);
    }

    private void bindEvent() {
        tv_month.setOnClickListener(indexClick);
        tv_quarter.setOnClickListener(indexClick);
        tv_year.setOnClickListener(indexClick);
        tv_custom.setOnClickListener(indexClick);
        tv_start_date.setOnClickListener(dateClick);
        tv_end_date.setOnClickListener(dateClick);
        tv_sure.setOnClickListener(dateClick);
    }

    View.OnClickListener indexClick = v -> {
        switch (v.getId()) {
            case R.id.tv_month:
                dateIndex = 0;
                break;

            case R.id.tv_quarter:
                dateIndex = 1;
                break;

            case R.id.tv_year:
                dateIndex = 2;
                break;

            case R.id.tv_custom:
                dateIndex = 3;
                break;
        }
        // dateIndex is set before these calls, so setDateView and setItemClick see the new value.
        setLayout(v);
        setDateView();
        // Example: tapping tv_quarter sets 1 and calls the listener with tv_quarter's id and 1.
        // Tapping tv_custom sets 3 and only reveals the date fields.
        if (dateIndex < 3) setItemClick(v.getId());
    };

    View.OnClickListener dateClick = v -> {
        switch (v.getId()) {
            case R.id.tv_start_date:
                // The dialog is handed the TextView to fill, and getStartDate later reads that
                // text.
                DialogUtils.ShowDateDialog(mContext, tv_start_date, "开始时间", 0, "", "", null);
                break;

            case R.id.tv_end_date:
                DialogUtils.ShowDateDialog(mContext, tv_end_date, "结束时间", 0, "", "", null);
                break;

            case R.id.tv_sure:
                // Confirm reports tv_sure's id together with whatever dateIndex currently holds.
                setItemClick(v.getId());
                break;
        }
    };

    private void setLayout(View v) {
        // Copies the current constraints and pins iv_check's top and bottom to those of the tapped
        // view, which centres it vertically on that view. The constraints are then applied back to
        // cl_content.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(cl_content);
        constraintSet.connect(R.id.iv_check, ConstraintSet.TOP, v.getId(), ConstraintSet.TOP);
        constraintSet.connect(R.id.iv_check, ConstraintSet.BOTTOM, v.getId(), ConstraintSet.BOTTOM);
        constraintSet.applyTo(cl_content);
    }

    private void setDateView() {
        group_date.setVisibility(dateIndex == 3 ? View.VISIBLE : View.GONE);
    }

    private void setItemClick(int vId) {
        // Without a listener, a choice only updates the view.
        if (itemClickListener != null) itemClickListener.itemClick(vId, dateIndex);
    }

    ReportDateFilterPopup.ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void itemClick(int vId, int dateIndex);
    }

    /**
     * Replaces any earlier listener.
     */
    public void addItemClickListener(ItemClickListener itemOnClickListener) {
        itemClickListener = itemOnClickListener;
    }

    /**
     * Returns the field's text unchanged, which is whatever setData or the date dialog last put
     * there.
     */
    public String getStartDate() {
        return tv_start_date.getText().toString();
    }

    public String getEndDate() {
        return tv_end_date.getText().toString();
    }
}
