/*
 * Fetches one room meter-reading log by the roomReadingId extra and fills a detail screen with it.
 * The house, room and fee names come from the intent, not from the server response. initView must
 * run before loadData, because the success callback writes straight into the views it looks up.
 * The shown charge, usage and status text are derived from the reading status, the account status
 * and the floor-amount flag. Bus event 543 reloads the record, and 549 closes the screen.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class MeterReadingDetailActivity extends BaseActivity {

    private Context mContext;
    private TextView tv_customer;
    private TextView mTv_house_name;
    private TextView mTv_meter_num, mTv_use_level, mTv_meter_reading_date, mTv_status, mTv_money, tv_times, tv_loss;
    private TextView mTv_rent_date;
    private MeterReadingInfo info;
    private int roomReadingId;
    private LinearLayout ll_rent_day, ll_times, ll_loss, ll_money, ll_customer;
    private String houseName, feeName, roomName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_reading_detial);
        setTopBarTitle(R.string.text_record_detail);
        mContext = this;
        houseName = getIntent().getStringExtra("houseName");
        feeName = getIntent().getStringExtra("feeName");
        roomName = getIntent().getStringExtra("roomName");
        // Falls back to 0 when the extra is missing, and that value is sent to the server
        // unchanged.
        roomReadingId = getIntent().getIntExtra("roomReadingId", 0);
        initView();
        loadData();
    }

    private void initView() {
        tv_customer = (TextView) findViewById(R.id.tv_customer);
        mTv_house_name = (TextView) findViewById(R.id.tv_house_name);
        mTv_meter_num = (TextView) findViewById(R.id.tv_meter_num);
        mTv_use_level = (TextView) findViewById(R.id.tv_use_level);
        mTv_meter_reading_date = (TextView) findViewById(R.id.tv_meter_reading_date);
        mTv_status = (TextView) findViewById(R.id.tv_status);
        mTv_money = (TextView) findViewById(R.id.tv_money);
        tv_times = (TextView) findViewById(R.id.tv_times);
        tv_loss = (TextView) findViewById(R.id.tv_loss);
        ll_rent_day = (LinearLayout) findViewById(R.id.ll_rent_day);
        mTv_rent_date = (TextView) findViewById(R.id.tv_rent_date);
        ll_times = (LinearLayout) findViewById(R.id.ll_times);
        ll_loss = (LinearLayout) findViewById(R.id.ll_loss);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
        ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
    }

    private void loadData() {
        showLoading();
        HouseApi.getInstance().getMeterLogInfo(roomReadingId).compose(RxSchedulers.<String>io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // The payload string is parsed into info, which is stored in the field but
                        // read only inside this callback.
                        info = MeterReadingInfo.objectFromData(data.toString());
                        int status = info.getReadingStatus();
                        int acStatus = info.getToAccountStatus();
                        String useLevel;
                        double m2 = 0;
                        mTv_house_name.setText(houseName +"-"+roomName+"-"+ feeName);
                        mTv_meter_num.setText(StringUtils.double2Str(info.getNowValue()));
                        // This usage text is provisional; it is overwritten further down by
                        // useLevel once the floor-amount and status rules have been applied.
                        mTv_use_level.setText(StringUtils.double2Str(info.getDiff()));
                        mTv_meter_reading_date.setText(info.getReadingDate());
                        tv_customer.setText(info.getCustomerName());
                        ll_customer.setVisibility(StringUtils.isEmpty(info.getCustomerName()) ? View.GONE : View.VISIBLE);
                        // By default the charge is computed from usage and unit price through
                        // AccountUtils.mul2, and the usage text is the plain diff.
                        double diff = info.getDiff();
                        //计费
                        m2 = AccountUtils.mul2(diff, info.getPrice(), 2);
                        useLevel = StringUtils.double2Str(diff);
                        // With a floor amount, the money from the server replaces the computed
                        // charge. The usage text then shows the floor amount with the actual diff
                        // appended in brackets.
                        if (info.isFloorAmount()) {
                            //计费
                            m2 = info.getMoney();
                            useLevel = StringUtils.double2Str(info.getFloorAmount()) + "(实际用" + diff + ")";
                        }
                        // Status 3 is the initial reading, so its usage shows a dash even when a
                        // floor amount applies.
                        useLevel = status == 3 ? "-" : useLevel;
                        // A status outside 0 to 4 leaves the status view untouched.
                        switch (status) {
                            case 0:
                                mTv_status.setText("未填充到账单");
                                break;
                            case 1:
                                mTv_status.setText("读数被覆盖");
                                break;
                            case 2:
                                // 已出账或已清算
                                mTv_status.setText(acStatus == 0 ? (info.getBillPeriods() == -1 ? "已填充到清算账单" : "已填充到" + info.getBillPeriods() + "期账单") : (info.getBillPeriods() == -1 ? "账单已清算" : info.getBillPeriods() + "期账单已收"));
                                break;
                            case 3:
                                mTv_status.setText("初始读数");
                                break;
                            case 4:
                                mTv_status.setText("换表");
                                break;
                        }
                        // Money is replaced by a dash for the initial reading (3) and for readings
                        // not yet filled into a bill (0).
                        mTv_money.setText(status == 3 || status == 0 ? "-" : StringUtils.double2Str(m2) + getString(R.string.text_unit_rmb));
                        // Rent day shows a dash when it is empty or when the reading is the
                        // initial one.
                        mTv_rent_date.setText(TextUtils.isEmpty(info.getRentDay()) || status == 3 ? "-" : info.getRentDay());
                        mTv_use_level.setText(useLevel);
                        // The multiplier row is hidden only when times is exactly 1, and the loss
                        // row appears only for a positive loss; both texts are set even when their
                        // rows are hidden.
                        ll_times.setVisibility(info.getTimes() == 1 ? View.GONE : View.VISIBLE);
                        ll_loss.setVisibility(info.getLoss() > 0 ? View.VISIBLE : View.GONE);
                        tv_times.setText(StringUtils.double2Str(info.getTimes()));
                        tv_loss.setText(StringUtils.double2Str(info.getLoss()) + "%");
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Keys other than these two get only the base handling.
        switch (event.getRxBusKey()) {
            case 543:
                loadData();
                break;
            case 549:
                finish();
                break;
        }
    }
}
