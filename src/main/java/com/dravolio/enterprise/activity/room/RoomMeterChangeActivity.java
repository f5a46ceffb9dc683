/*
 * Records a meter change for one room and fee. The room id, fee id, an optional MeterReadingInfo
 * and a change date come from the launching intent. loadReadingFee fetches the valid bill for that
 * room and fee, and setData shows the previous and current readings, the old meter's usage and
 * amount, and which bill the charge applies to. Edits to the current reading come back through
 * acceptRxBus and recompute the usage and amount. Saving sends both readings and the date, posts
 * an RxBus event with key 311 and closes the screen. dvalue and isThrowaLease are shared between
 * the load, recalculation and save paths.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.RoomApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.EditChangedUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class RoomMeterChangeActivity extends BaseActivity {

    private Context mContext = this;

    @BindView(R.id.item_change_date)
    CustomSingleItem item_change_date; // 换表日期

    @BindView(R.id.tv_pre_reading)
    TextView tv_pre_reading; // 上期读数

    @BindView(R.id.et_cur_reading)
    DecimalLimit2EditText et_cur_reading; // 本期读数

    @BindView(R.id.tv_old_price)
    TextView tv_old_price; // 原表费用

    @BindView(R.id.et_begin_reading)
    DecimalLimit2EditText et_begin_reading; // 新表起始读数

    @BindView(R.id.item_bill_apply)
    CustomSingleItem item_bill_apply; // 计费适用

    private String readingDate; // 换表日期
    /**
     * Usage on the old meter: current reading minus last reading, to 2 decimals. setOldPrice sets
     * it and save refuses a negative value; it stays 0 until the bill has loaded.
     */
    double dvalue=0;
    /**
     * True only when the bill response's throwaLease field equals 1, in which case save is
     * refused.
     */
    private boolean isThrowaLease;

    /**
     * Both come from int extras that default to 0, and are replaced by the passed
     * MeterReadingInfo's ids when one is given.
     */
    int roomId , feeId;
    MeterReadingInfo meterReadingInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        meterReadingInfo = (MeterReadingInfo) getIntent().getSerializableExtra("meterReadingInfo");
        roomId = getIntent().getIntExtra("roomId", 0);
        feeId = getIntent().getIntExtra("feeId", 0);
        readingDate = getIntent().getStringExtra("readingDate");

        setContentLayout(R.layout.activity_room_meter_change);
        setTopBarTitle("换表");

        initView();
        // A passed MeterReadingInfo takes precedence over the separate roomId and feeId extras.
        if(meterReadingInfo != null) {
            roomId = meterReadingInfo.getRoomId();
            feeId = meterReadingInfo.getFeeId();
        }

        loadReadingFee();
    }

    private void initView() {
        // Falls back to today's date from CalendarUtils when the intent carries no date or an
        // empty one.
        readingDate = TextUtils.isEmpty(readingDate) ? CalendarUtils.getDateStrByFormat() : readingDate;
        item_change_date.setRightText(readingDate);
    }

    private void loadReadingFee() {
        // The result arrives on the main thread through io_main, and bindUntilEvent drops the
        // subscription on DESTROY, so the callback does not touch views after the screen is gone.
        RoomApi.getInstance().validBillByRoomAndFee(roomId, feeId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {

                        // Replaces any MeterReadingInfo from the intent. Only the bill fields read
                        // below are set on it; the room and fee ids stay in roomId and feeId.
                        meterReadingInfo = new MeterReadingInfo();
                        meterReadingInfo.setBillPeriods(AppApi.getIdByJson(o, "billPeriods"));
                        meterReadingInfo.setBillIndex(AppApi.getIdByJson(o, "billIndex"));
                        meterReadingInfo.setPrice(AppApi.getDoubleByJson(o, "price"));
                        meterReadingInfo.setLastValue(AppApi.getDoubleByJson(o, "lastValue"));
                        meterReadingInfo.setNowValue(AppApi.getDoubleByJson(o, "nowValue"));
                        meterReadingInfo.setRentDay(AppApi.getStrByJson(o, "rentDay"));
                        meterReadingInfo.setTimes(AppApi.getDoubleByJson(o, "times"));
                        meterReadingInfo.setLoss(AppApi.getDoubleByJson(o, "loss"));
                        isThrowaLease = AppApi.getIdByJson(o, "throwaLease") == 1;

                        // setData reads meterReadingInfo, so it must run only after every field
                        // above is filled.
                        setData();
                        hideLoading();
                    }
                });
    }

    private void setData() {
        tv_pre_reading.setText(StringUtils.double2Str(meterReadingInfo.getLastValue()));
        et_cur_reading.setText(StringUtils.double2Str(meterReadingInfo.getNowValue()));
        // The listener is added after the initial setText, so the prefill is priced by the direct
        // setOldPrice call below. The id given here is the key that acceptRxBus matches to
        // recalculate.
        et_cur_reading.addTextChangedListener(new EditChangedUtils(et_cur_reading.getId()));
        setOldPrice(meterReadingInfo.getNowValue());

        String rentDay;
        // Bill periods -1 and -2 get fixed labels. Any other value is shown as the period number,
        // then 期, then rentDay; for example, 3 gives "3期 " followed by rentDay.
        switch (meterReadingInfo.getBillPeriods()){
            case -1: // 清算账单
                rentDay = "清算账单 " + meterReadingInfo.getRentDay();
                break;
            case -2: // 无对应账单
                rentDay = "无对应账单，费用不填充";
                break;
            default:
                rentDay = meterReadingInfo.getBillPeriods() + "期 " + meterReadingInfo.getRentDay();
        }
        item_bill_apply.setRightText(rentDay);
        // Places the cursor after the prefilled reading.
        et_cur_reading.setSelection(et_cur_reading.getText().toString().length());
    }

    private void setOldPrice(double nowValue) {

        // Worked example: now 120.5, last 100 gives dvalue 20.5; at price 1.2 that is 24.6; with
        // times 1 and loss 5 the factor is 1.05, giving 25.83.
        dvalue= AccountUtils.sub(nowValue, meterReadingInfo.getLastValue(),2);
        double dtravelerCheckl= AccountUtils.mul(dvalue,meterReadingInfo.getPrice());
        // times scales the amount, and loss is a percentage added on top of it.
        double  dprice =AccountUtils.mul(dtravelerCheckl,meterReadingInfo.getTimes()*(1+meterReadingInfo.getLoss()/100));


        tv_old_price.setText("用量"+StringUtils.double2Str(dvalue)+" 金额"+StringUtils.double2Str(dprice)+"元");
    }

    @OnClick({R.id.item_change_date })
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_change_date:
                // The dialog writes the chosen date into the item's right view, and save reads it
                // back with getRightString rather than from readingDate.
                DialogUtils.ShowDateDialog(mContext, item_change_date.getRightView(), R.string.text_meter_change_date, 0,null,null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        // Ignores rapid repeat taps so the change is not submitted twice.
        if (ToolUtils.isFastClick()) { return; }

        // dvalue reflects the last recalculation from the current reading field.
        if(dvalue<0){
            ToolUtils.Toast_S("本次读数不能小于上次读数");
            return;
        }
        if(isThrowaLease){
            ToolUtils.Toast_S("");
            return;
        }

        // Carries only the room id and change date to RxBus subscribers.
        MeterReadingInfo  mmeterReadingInfo = new MeterReadingInfo();
        // Sends the old meter's current reading, the new meter's starting reading and the date
        // text shown on the item.
        RoomApi.getInstance().changeMeter(roomId, feeId,
                et_cur_reading.getDouble(),
                et_begin_reading.getDouble(),
                item_change_date.getRightString())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        mmeterReadingInfo.setRoomId(roomId);
                        mmeterReadingInfo.setExChangeDate(item_change_date.getRightString());
                        // Subscribers listening for key 311 receive the room id and change date
                        // before this screen finishes.
                        RxBus.getDefault().post(new RxBusEvent<>(311, mmeterReadingInfo));
                        finish();
                    }
                });

    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // Recomputes usage and amount on every edit of the current reading.
            case R.id.et_cur_reading: // 输入时算值
                setOldPrice(et_cur_reading.getDouble());
                break;

            default:
                break;
        }

    }


}
