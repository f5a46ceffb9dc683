/*
 * Lets the user pick a begin date and an end date for a no-rent period, both starting as today.
 * Returns them to the caller as the beginDate and endDate extras with RESULT_OK. Date dialog
 * callbacks update the stored strings; the save tap checks their order before returning them.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.ItemSingleView;

/**
 * 禁止出租
 */
public class RoomNoCheckInActivity extends BaseActivity {

    /**
     * Written by the dialog callbacks and read on save. The dialogs update the row text on their
     * own, so both the view and these fields change.
     */
    private String beginDate, endDate;
    private ItemSingleView isv_begin_date, // 开始时间
            isv_end_date; // 结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_no_check_in);
        setTopBarTitle("禁止出租");

        initView();
    }

    private void initView() {
        // Both dates default to today, so saving without any edit returns the same day twice.
        beginDate = endDate = CalendarUtils.getDateStrByFormat();
        isv_begin_date = findViewById(R.id.isv_begin_date);
        isv_end_date = findViewById(R.id.isv_end_date);
        isv_begin_date.setRightString(beginDate);
        isv_end_date.setRightString(endDate);
    }

    @Override
    public void onItemClick(View view) {

        // This fast-click guard covers every item, including save.
        if (ToolUtils.isFastClick()) { return; }
        switch (view.getId()) {

            case R.id.isv_begin_date: // 开始时间
                DialogUtils.ShowDateDialog(this, isv_begin_date.getRightView(), R.string.text_start_date, 0, null, dateStr -> beginDate = dateStr.toString());
                break;

            case R.id.isv_end_date: // 结束时间
                DialogUtils.ShowDateDialog(this, isv_end_date.getRightView(), R.string.text_end_date, 0, CalendarUtils.getDateStrByFormat(), dateStr -> endDate = dateStr.toString());
                break;

            case R.id.tv_save: // 保存
                // Save is refused only when CalendarUtils.compare returns 1 for begin against end;
                // any other result returns the dates.
                if (CalendarUtils.compare(beginDate, endDate) == 1) {
                    ToolUtils.Toast_S("开始日期不能小于结束日期");
                    return;
                }
                // The caller reads these extras from the result intent.
                Intent intent = new Intent();
                intent.putExtra("beginDate", beginDate);
                intent.putExtra("endDate", endDate);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
