/*
 * Collects current meter readings for a bill's fees and submits them. onCreate takes the fee list
 * and the bill from the Intent extras "list" and "bill" and fills the header views.
 * loadSmartReading then fetches smart-meter values for the room, copies the matching ones into the
 * shared list field and calls setData, which turns each FeeInfo into a row tagged with that
 * FeeInfo. On save, getItems reads the rows back and checks each current value against the last
 * one, and meter posts them with the reading date. A bus event with key 543 reruns the fetch and
 * rebuilds the rows.
 */
package com.dravolio.enterprise.activity.bill;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.BillApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.BillInfo;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class BillMReadingActivity extends BaseActivity {

    private Context mContext;
    BillInfo bill;
    private TextView tv_meter_reading_date, tv_rent_date, tv_foot;
    LinearLayoutCompat ll_reading_content;
    private CommonAdapter adapter;
    /**
     * Fee entries passed in by the caller. loadSmartReading overwrites their now values in place
     * and setData renders them, so this field must be set before either runs.
     */
    private List<FeeInfo> list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_mreading);
        mContext = this;
        // The cast assumes the extra was stored as an ArrayList. A missing extra leaves list null,
        // and setData then renders no rows.
        list = (ArrayList<FeeInfo>) getIntent().getSerializableExtra("list");
        // initView and loadSmartReading use bill without a null check, so this extra must be
        // present.
        bill = (BillInfo) getIntent().getSerializableExtra("bill");
        initTopBar();
        initView();
        // Runs after initView because both the success and error paths call setData, which needs
        // ll_reading_content.
        loadSmartReading();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_meter_reading_bill);
        setRightText(R.string.text_save);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        meter();
    }

    /**
     * Sends no request when getItems returns null, which means a row failed validation. Otherwise
     * it posts the lease ids, the date text shown in tv_meter_reading_date and the validated
     * FeeInfo list.
     */
    public void meter() {
        List<FeeInfo> itemList = getItems();
        if (itemList == null) return;
        showLoading();
        Observable<String> observable = BillApi.getInstance().meter(
                bill.getLeaseId(),
                bill.getLeaseBillId(),
                tv_meter_reading_date.getText().toString(),
                itemList);
        observable.compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<Object>(mContext) {
            @Override
            protected void onHandleSuccess(Object subjects) {
                // Posts event 406 on the RxBus and then closes the screen. The subscription is
                // bound to DESTROY, so it is disposed if the activity goes away first.
                RxBus.getDefault().post(new RxBusEvent(406, ""));
                hideLoading();
                finish();
            }
        });
    }

    /**
     * Walks the rows in display order and reads each row's FeeInfo from the tag set in setData. At
     * the first row whose current reading is below its last reading, it shows a toast and returns
     * null. Otherwise it writes each current value into its FeeInfo and returns them all. Example:
     * last 120.5 with current 118 fails, while current 120.5 passes because equal values are
     * allowed. With no rows it returns an empty list, not null.
     */
    private List<FeeInfo> getItems() {
        int count = ll_reading_content.getChildCount();
        boolean is = true;
        List<FeeInfo> itemList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each child is cast to LinearLayout, so the root view of the inflated item must be
            // one.
            LinearLayout layout = (LinearLayout) ll_reading_content.getChildAt(i);
            FeeInfo feeInfo = (FeeInfo) layout.getTag();
            DecimalLimit2EditText curr = layout.findViewById(R.id.et_cur_meter);
            if (feeInfo.getLastValue() > curr.getDouble()) {
                ToolUtils.Toast_S(R.string.error_fee_temp_this_not_less_last);
                is = false;
                break;
            }
            feeInfo.setNowValue(curr.getDouble());
            itemList.add(feeInfo);
        }
        if (!is) return null;
        return itemList;
    }

    private void initView() {
        tv_meter_reading_date = findViewById(R.id.tv_meter_reading_date);
        tv_rent_date = findViewById(R.id.tv_rent_date);
        tv_foot = findViewById(R.id.tv_foot);
        ll_reading_content = findViewById(R.id.ll_reading_content);
        // Prefills the reading date from CalendarUtils. A click on ll_meter_reading_date lets the
        // user change it through a date dialog.
        tv_meter_reading_date.setText(CalendarUtils.getDateStrByFormat(""));
        tv_rent_date.setText(bill.getAdvanceDay());
    }

    /**
     * Fetches smart-meter readings for the bill's room. On success the JSON is parsed into FeeInfo
     * objects. Every entry in the list field whose fee id matches one of them gets its now value
     * overwritten, and the names of the matched fees are collected for the footer.
     */
    private void loadSmartReading() {
        showLoading();
        Observable<String> observable = BillApi.getInstance().getBillMeter(bill.getRoomId());
        observable.compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new BaseObserver<Object>(mContext) {
            @Override
            protected void onHandleSuccess(Object subjects) {
                hideLoading();
                Gson gson = new Gson();
                Type type = new TypeToken<List<FeeInfo>>() {
                }.getType();
                // This local list shadows the field, so the field is reached below through
                // BillMReadingActivity.this.list.
                List<FeeInfo> list = gson.fromJson(subjects.toString(), type);
                if (list != null) {
                    String fee = "";
                    for (FeeInfo feeInfo : list) {
                        // Each server entry is compared with every local entry. A fee id that
                        // repeats on either side updates every match and repeats its name in the
                        // footer.
                        for (FeeInfo mFeeinfo : BillMReadingActivity.this.list) {
                            if (feeInfo.getFeeId() == mFeeinfo.getFeeId()) {
                                mFeeinfo.setNowValue(feeInfo.getNowValue());
                                fee += mFeeinfo.getFeeName() + "、";
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(fee)) {
                        // Drops the separator left after the last name and appends a fixed suffix;
                        // for example, names A and B become "A、B" plus the suffix. The footer is
                        // set only when at least one fee matched.
                        fee = fee.substring(0, fee.length() - 1);
                        fee += "已获取智能表读数";
                        tv_foot.setText(fee);
                    }

                }

                // Called on success whether or not the parse produced a list, so the rows always
                // get built.
                setData();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // When the fetch fails, the rows are still built from the caller's values, so
                // readings can be entered by hand.
                setData();
            }
        });

    }

    private void setData() {
        // Returns before clearing when list is null or empty, so any existing rows stay in that
        // case.
        if (list == null || list.size() == 0) return;
        ll_reading_content.removeAllViews();
        for (FeeInfo info : list) {
            // setData clears the container before adding rows, so each reload via event 543
            // replaces the previous set of rows.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_bill_mreading, null);
            TextView tv_costs_name = view.findViewById(R.id.tv_costs_name);
            TextView tv_pre_meter = view.findViewById(R.id.tv_pre_meter);
            DecimalLimit2EditText et_cur_meter = view.findViewById(R.id.et_cur_meter);
            tv_costs_name.setText(info.getFeeName());
            tv_pre_meter.setText(StringUtils.double2Str(info.getLastValue()));
            // Prefills the editable field with the now value, which loadSmartReading may have
            // replaced with a smart-meter reading.
            et_cur_meter.setText(StringUtils.double2Str(info.getNowValue()));
            // The tag links the row back to its FeeInfo for getItems.
            view.setTag(info);
            ll_reading_content.addView(view);
        }
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Ignores rapid repeated clicks, as judged by ToolUtils.isFastClick.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.ll_meter_reading_date:
                // The dialog receives tv_meter_reading_date, and meter later sends whatever text
                // that view holds.
                DialogUtils.ShowDateDialog(mContext, tv_meter_reading_date, R.string.text_meter_reading_date, 0, null, null);
                break;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        // Only key 543 triggers a reload. Other keys are handled only by the base class.
        if (rxBusEvent.getRxBusKey() == 543) {
            loadSmartReading();
        }
    }

}
