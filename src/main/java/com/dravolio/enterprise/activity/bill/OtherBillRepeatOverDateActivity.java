/*
 * Lets the user choose when a repeating bill stops: either never, or on a date that is no earlier
 * than startDate. The caller passes startDate and overDate as extras, and overDate holds either a
 * dash-separated date or a fixed sentinel string meaning no end. The choice goes back in the
 * result intent under "overDate", with the sentinel written back when the never option is checked.
 */
package com.dravolio.enterprise.activity.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.NumPickerUtils;

public class OtherBillRepeatOverDateActivity extends BaseActivity {

    @BindView(R.id.fl_date)
    FrameLayout fl_date;

    @BindView(R.id.stv_never_over)
    SuperTextView stv_never_over;
    @BindView(R.id.stv_over_date)
    SuperTextView stv_over_date;

    private Context mContext;

    /**
     * True while the never option is checked. It decides the check icons, whether the picker is
     * visible, and what onRightClick returns.
     */
    private boolean isNeverOver;
    private String startDate, overDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_other_bill_repeat_over_date);
        mContext = this;
        startDate = getIntent().getStringExtra("startDate");
        overDate = getIntent().getStringExtra("overDate");
        // The overDate extra must be present, because equals is called on it. The sentinel is then
        // swapped for CalendarUtils.getDateStrByFormat() so that createDateView has a date to
        // split and parse.
        isNeverOver = overDate.equals("永不结束");
        if (isNeverOver) {
            overDate = CalendarUtils.getDateStrByFormat();
        }
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle("结束重复");
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();

        // overDate follows the picker even while the picker is hidden, so the sentinel has to be
        // restored here when never is chosen.
        if (isNeverOver) {
            overDate = "永不结束";
        }
        Intent intent = new Intent();
        intent.putExtra("overDate", overDate);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initView() {
        createDateView();
        setViewChange();
    }

    private void setViewChange() {
        if (isNeverOver) {
            stv_never_over.setRightIcon(R.drawable.ic_filter_item_check);
            stv_over_date.setRightIcon(null);
        } else {
            stv_never_over.setRightIcon(null);
            stv_over_date.setRightIcon(R.drawable.ic_filter_item_check);
        }
        fl_date.setVisibility(isNeverOver ? View.GONE : View.VISIBLE);
    }

    @OnClick({R.id.stv_never_over, R.id.stv_over_date})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stv_never_over:
                // Clicking the option that is already checked returns early and changes nothing.
                if (isNeverOver) return;
                isNeverOver = true;
                break;
            case R.id.stv_over_date:
                if (!isNeverOver) return;
                isNeverOver = false;
                break;
        }
        setViewChange();
    }

    private void createDateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_date_picker, null);
        DatePicker d_dp = view.findViewById(R.id.dp_date);
        NumPickerUtils.resizePikcer(d_dp);
        // The string needs at least three numeric parts, in year, month, day order. The month is
        // lowered by one because DatePicker months start at 0, so a month part of 3 opens the
        // picker at index 2.
        String[] overs = overDate.split("-");
        // Each change in the picker is stored back into overDate, with one added to the zero-based
        // month.
        d_dp.init(Integer.parseInt(overs[0]), Integer.parseInt(overs[1]) - 1, Integer.parseInt(overs[2]), (dp, year, monthOfYear, dayOfMonth) ->
                overDate = CalendarUtils.getDateStrByFormat(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth), ""));
        // Dates before startDate can't be picked.
        d_dp.setMinDate(CalendarUtils.getLongTime(startDate));
        if (isNeverOver) {
            // Keep the stored date in step with the picker after the minimum date may have moved it.
            overDate = CalendarUtils.getDateStrByFormat(String.format("%s-%s-%s", d_dp.getYear(), d_dp.getMonth() + 1, d_dp.getDayOfMonth()), "");
        }
        fl_date.addView(view);
    }

}
