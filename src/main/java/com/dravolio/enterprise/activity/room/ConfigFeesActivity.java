/*
 * Edits a room's fee configuration: rent, deposit, payment periods, whether utilities are settled
 * together and on what cycle, the bill start day, the rent collection day, deposit and other fee
 * items, and the rooms it applies to. onCreate reads an optional serialized RoomConfigInfo from
 * the intent; when it is absent the screen is in add mode and takes its id from an int extra.
 * setData fills the widgets from that config, then loadAllFees fetches fee templates and splits
 * both the config's fees and the templates into deposit items and other items for the two list
 * views. Dialog callbacks write their choices into the int fields, and completing copies those
 * fields and the views' fee lists into a config returned as the activity result.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.ItemDeleteUtils;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.RoomConfigInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.lease.LeaseDepositsView;
import com.dravolio.enterprise.widgets.lease.LeaseFeesView;
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class ConfigFeesActivity extends BaseActivity {

    private Context mContext = this;
    private String houseName;
    /**
     * Config being edited; null in add mode until setRoomCfg creates one on completion.
     */
    private RoomConfigInfo feeCfg;
    private boolean isAdd;
    /**
     * Id set on a newly created config and sent to the room picker; it comes from the "feeCfgId"
     * extra in add mode (0 if missing), otherwise from the passed config.
     */
    private int feeCfgId = 0;

    private ScrollView sl_content;
    private SuperTextView stv_payment_periods;
    private DecimalLimit2EditText et_deposit, et_rent;
    private TextView tv_unit_label;
    private LeaseDepositsView view_deposits;
    private SuperTextView stv_hydropower;
    private LinearLayout ll_hydropower;
    private SuperTextView stv_hydropower_period;
    private SuperTextView stv_bill_start_date;
    private SuperTextView stv_rent_collection_day;
    private LeaseFeesView view_fees;
    private LinearLayout ll_apply_rooms;
    private TextView tv_rooms;

    private int depositNum = 1;  // 押金期数
    private int rentNum = 1;  // 租金期数
    private int settlementUnit = 2;  // 结算单位
    private int hydropowerPeriod = 1; // 水电结算周期
    private int costBillAdvanceDay = 3; // 提前几天出账
    /**
     * -1 selects the default rent-day label in setData; a positive n is shown as allDays[n - 1].
     */
    private int costBillBeginDay = -1;  // 账单日
    /**
     * -1 makes setData choose advanceType 1; any other value chooses 2.
     */
    private int costFixedMonth = -1; // 固定第几月
    private int costFixedDay = 1; // 固定几号
    /**
     * Either 1 or 2 from setData, later replaced by the rent-day dialog; passed to LeaseUtils to
     * build the collection-day label.
     */
    private int advanceType;
    private boolean isCostDelay; // 是否延迟一个月

    /**
     * Holds the loaded config's fee list or, if that is null, an empty list created once templates
     * load; it is refilled from the two views on completion.
     */
    List<FeeInfo> fees;  // 添加编辑回调费用，作为数据组传输
    private List<FeeInfo> depositItems;  // 押金数据
    private List<FeeInfo> feeItems; // 其他费用数据
    /**
     * Fee templates parsed from the server's JSON; they supply the choices for both fee views.
     */
    List<FeeInfo> allFees; // 所有费用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_room_config_fee);
        houseName = getIntent().getStringExtra("houseName");
        feeCfg = (RoomConfigInfo) getIntent().getSerializableExtra("feeCfg");
        isAdd = feeCfg == null;
        // A config passed in always supplies its own id, so the int extra is only read in add
        // mode.
        feeCfgId = isAdd ? getIntent().getIntExtra("feeCfgId", 0) : feeCfg.getFeeCfgId();
        initTopBar();
        // initView also calls setData, which starts the fee template request.
        initView();
    }

    // 标题
    void initTopBar() {
        setTopBarTitle("费用");
        setRightText(R.string.text_complete);
    }

    @Override // 完成
    public void onRightClick() {
        super.onRightClick();
        // Returns early when ToolUtils.isFastClick reports a rapid repeat tap, so the result is
        // not built twice.
        if (ToolUtils.isFastClick()) return;
        // The rooms text is filled only by the room picker or by a loaded config, and completion
        // is refused while it is empty.
        if (TextUtils.isEmpty(tv_rooms.getText())) {
            ToolUtils.Toast_S("请选择应用房间");
            return;
        }
        setRoomCfg();
    }

    /**
     * Writes every screen value into feeCfg, returns it under the "feeCfg" key with RESULT_OK and
     * closes the screen.
     */
    private void setRoomCfg() {
        if (feeCfg == null) {
            feeCfg = new RoomConfigInfo();
            feeCfg.setFeeCfgId(feeCfgId);
        }
        feeCfg.setRent(et_rent.getDouble());
        feeCfg.setDeposit(et_deposit.getDouble());
        feeCfg.setRentNum(rentNum);
        feeCfg.setDepositNum(depositNum);
        feeCfg.setSettlementUnit(settlementUnit);
        // The consolidated-billing switch is stored as 1 or 0.
        feeCfg.setConsolidateBill(stv_hydropower.getSwitchIsChecked() ? 1 : 0);
        feeCfg.setCostSettlementCycle(hydropowerPeriod);
        // The cost settlement unit is always written as 2, whatever settlementUnit holds.
        feeCfg.setCostSettlementUnit(2);

        feeCfg.setCostBillBeginDay(costBillBeginDay); // 账单日

        // 收租信息
        feeCfg.setCostBillAdvanceDays(costBillAdvanceDay); // 提前出账天数
        feeCfg.setCostDelayMonth(isCostDelay ? 1 : 0);
        feeCfg.setCostFixedMonth(costFixedMonth); // 固定第几月
        feeCfg.setCostFixedDay(costFixedDay); // 固定几号

        // 费用
        fees.clear();
        // The list was just cleared, so it ends up as the deposits followed by the other fees; the
        // other fees are read using the current switch state.
        fees.addAll(view_deposits.getDeposits());
        fees.addAll(view_fees.getFees(stv_hydropower.getSwitchIsChecked()));
        feeCfg.setFees(fees);

        feeCfg.setApplyRooms(tv_rooms.getText().toString());

        Bundle mBundle = new Bundle();
        mBundle.putSerializable("feeCfg", feeCfg);
        Intent mIntent = new Intent();
        mIntent.putExtras(mBundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    private void initView() {
        sl_content = findViewById(R.id.sl_content);
        stv_payment_periods = findViewById(R.id.stv_payment_periods);
        et_deposit = findViewById(R.id.et_deposit);
        et_rent = findViewById(R.id.et_rent);
        tv_unit_label = findViewById(R.id.tv_unit_label);
        view_deposits = findViewById(R.id.view_deposits);
        stv_hydropower = findViewById(R.id.stv_hydropower);
        ll_hydropower = findViewById(R.id.ll_hydropower);
        stv_hydropower_period = findViewById(R.id.stv_hydropower_period);
        stv_bill_start_date = findViewById(R.id.stv_bill_start_date);
        stv_rent_collection_day = findViewById(R.id.stv_rent_collection_day);
        view_fees = findViewById(R.id.view_fees);
        ll_apply_rooms = findViewById(R.id.ll_apply_rooms);
        tv_rooms = findViewById(R.id.tv_rooms);
        // Any edit to the rent amount can recompute the deposit through rentMoneyWatch.
        et_rent.addTextChangedListener(rentMoneyWatch);

        // Needs the views bound above; it also starts loading the fee templates.
        setData();

        // 付款周期
        stv_payment_periods.setOnClickListener(view -> showPaymentPeriods());
        // 统一结算水电
        stv_hydropower.setSwitchCheckedChangeListener((compoundButton, isChecked) -> checkHydropwer(isChecked));
        // 水电结算周期
        stv_hydropower_period.setOnClickListener(view -> showHydropowerPeriod());
        // 账单起始日
        stv_bill_start_date.setOnClickListener(view -> showBillStartDate());
        // 收租日
        stv_rent_collection_day.setOnClickListener(view -> showRentCollDay());
        // 应用房间
        ll_apply_rooms.setOnClickListener(view -> actionApplyRooms());
        // 右滑删除点击其他地方恢复初始位置
        sl_content.setOnTouchListener((view, motionEvent) -> {
            ItemDeleteUtils.resetSideDel();
            // Returning false lets the scroll view still handle the touch after the side-delete
            // rows reset.
            return false;
        });

    }

    private void setData() {
        if (!isAdd) {
            depositNum = feeCfg.getDepositNum();
            rentNum = feeCfg.getRentNum();
            et_rent.setText(StringUtils.double2Str(feeCfg.getRent()));
            settlementUnit = feeCfg.getSettlementUnit();
            // A stored settlement unit of 4 is shown and saved again as 2.
            if (settlementUnit == 4) {
                settlementUnit = 2;
            }
            // The deposit is derived rather than read from the config: rent 1500 with 2 deposit
            // periods shows 3000.
            et_deposit.setText(StringUtils.double2Str(feeCfg.getRent() * depositNum));
            stv_hydropower.setSwitchIsChecked(feeCfg.getConsolidateBill() == 1);
            ll_hydropower.setVisibility(feeCfg.getConsolidateBill() == 1 ? View.VISIBLE : View.GONE);
            hydropowerPeriod = feeCfg.getCostSettlementCycle();
            costBillAdvanceDay = feeCfg.getCostBillAdvanceDays();
            // When the stored rent-day type is -1, the bill start day falls back to -1, the
            // default rent-day label.
            costBillBeginDay = feeCfg.getCostRentDayType() == -1 ? -1 : feeCfg.getCostBillBeginDay();
            costFixedMonth = feeCfg.getCostFixedMonth();
            isCostDelay = feeCfg.getCostDelayMonth() == 1;
            costFixedDay = feeCfg.getCostFixedDay();
            String rentValue = LeaseUtils.getRentCollDayStr(advanceType, costBillAdvanceDay, isCostDelay, costFixedMonth, costFixedDay);
            stv_rent_collection_day.setRightString(rentValue);
            // Keeps the config's own fee list; addFeeItems creates a new list only when this is
            // null.
            fees = feeCfg.getFees();
            tv_rooms.setText(feeCfg.getApplyRooms());
        } else {
            stv_hydropower.setSwitchIsChecked(false);
            ll_hydropower.setVisibility(View.GONE);
        }
        // Runs in both modes, so add mode shows the field defaults: 1 deposit period, 1 rent
        // period, unit 2, and a 1-month hydropower cycle.
        stv_payment_periods.setRightString(RoomUtils.getRentCycle(depositNum, rentNum, settlementUnit));
        stv_hydropower_period.setRightString(hydropowerPeriod + "月");

        // For example, costBillBeginDay 5 shows allDays[4], while 0 or -1 shows the rent-day text.
        String dayStr = costBillBeginDay <= 0 ?
                CommonUtils.getString(R.string.text_rent_day) : allDays[costBillBeginDay - 1];
        stv_bill_start_date.setRightString(dayStr);

        advanceType = costFixedMonth == -1 ? 1 : 2;
        String rentValue = LeaseUtils.getRentCollDayStr(advanceType, costBillAdvanceDay, isCostDelay, costFixedMonth, costFixedDay);
        stv_rent_collection_day.setRightString(rentValue);
        // The fee lists are filled only after the template request returns.
        loadAllFees();
    }

    /**
     * Day labels indexed from 0; a bill start day n maps to allDays[n - 1].
     */
    String[] allDays = CommonUtils.getStringArray(R.array.all_days);

    /**
     * Sets the deposit to rent times depositNum, e.g. rent 2000 with 3 periods gives 6000; with
     * zero deposit periods the deposit field is left as it is.
     */
    private void changeMoney() {
        double money = et_rent.getDouble();
        if (depositNum == 0) return;
        et_deposit.setText(StringUtils.double2Str(money * depositNum));
    }

    private void showPaymentPeriods() {
        DialogUtils.ShowPaymentPeriods(mContext, R.string.text_rent_periods, stv_payment_periods.getRightView(),
                rentNum, depositNum, settlementUnit, true, data -> {
                    // The dialog returns {rentNum, depositNum, settlementUnit}; the unit label is
                    // refreshed and the deposit recomputed with the new period count.
                    int[] nums = ((int[]) data);
                    rentNum = nums[0];
                    depositNum = nums[1];
                    settlementUnit = nums[2];  // 结算单位
                    tv_unit_label.setText(RoomUtils.getRentCycleUnit(settlementUnit));
                    changeMoney();
                });
    }

    private void checkHydropwer(boolean isChecked) {
        ll_hydropower.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        // The fees view is told the current settlement unit and switch state so it can re-split
        // its items.
        view_fees.changeSplit(settlementUnit, isChecked);
    }

    private void showHydropowerPeriod() {
        DialogUtils.Showadvanceay(mContext, R.string.text_hydropower_periods,
                stv_hydropower_period.getRightView(), hydropowerPeriod,
                18, getString(R.string.text_unit_month), data -> {
                    // The chosen month count becomes the hydropower settlement cycle written on
                    // completion.
                    hydropowerPeriod = (int) data;
                });
    }

    private void showBillStartDate() {
        DialogUtils.ShowBeginDay(mContext, R.string.text_bill_start_date, stv_bill_start_date.getRightView(),
                costBillBeginDay, data -> {
                    // Choice 1 is stored as -1 (the default rent day) and any other choice n as n
                    // - 1; choice 6 gives 5, which setData would show as allDays[4].
                    costBillBeginDay = (int) data;
                    if (costBillBeginDay == 1) {
                        costBillBeginDay = -1;
                    } else {
                        costBillBeginDay--;
                    }
                });
    }

    private void showRentCollDay() {
        DialogUtils.showRentDay(mContext, R.string.text_rent_date, stv_rent_collection_day.getRightView(),
                advanceType, isCostDelay, costFixedMonth, costFixedDay, costBillAdvanceDay, data -> {
                    // The dialog returns {advanceType, costFixedMonth, costFixedDay,
                    // costBillAdvanceDay, delay flag}; a delay flag of 1 sets isCostDelay.
                    int[] after = ((int[]) data);
                    advanceType = after[0];
                    costFixedMonth = after[1];
                    costFixedDay = after[2];
                    costBillAdvanceDay = after[3];
                    isCostDelay = after[4] == 1;
                });
    }

    private void actionApplyRooms() {
        Bundle bundle = new Bundle();
        // cfgType 2 with this config's id; the picker's "applyRooms" string replaces the rooms
        // text.
        bundle.putInt("cfgType", 2);
        bundle.putInt("cfgId", feeCfgId);
        bundle.putString("houseName", houseName);
        startActivityForResult(ConfigSelRoomsActivity.class, bundle, 0,
                data -> tv_rooms.setText(data.getStringExtra("applyRooms")));
    }

    private void loadAllFees() {
        showLoading();
        // Requests templates with argument 0 on the IO thread, observes on the main thread and
        // stops at DESTROY. Success parses the JSON into allFees and builds both lists; any error
        // closes the screen.
        SettingApi.getInstance().getFeeTempByRoom(0).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        Gson gson = new Gson();
                        allFees = gson.fromJson(data.toString(), new TypeToken<List<FeeInfo>>() {
                        }.getType());
                        addFeeItems();
                    }

                    @Override
                    public void onError(Throwable e) {
                        finish();
                        super.onError(e);
                    }
                });
    }

    private void addFeeItems() {
        // In add mode, or when the config had no fees, nothing has set this list yet.
        if (fees == null) {
            fees = new ArrayList<>();
        }
        setDepositFees();
        setOtherFees();
    }

    private void setDepositFees() {
        // Type 2 marks deposits: the config's type-2 items and the templates' type-2 items go to
        // the deposits view.
        depositItems = RoomUtils.getFeeItemsByType(fees, 2);
        List<FeeInfo> deposits = RoomUtils.getFeeItemsByType(allFees, 2);
        view_deposits.setDeposits(depositItems, deposits, false);
    }

    private void setOtherFees() {
        feeItems = getOtherFees(fees);
        view_fees.setFees(feeItems, getOtherFees(allFees), stv_hydropower.getSwitchIsChecked(),
                settlementUnit, false);
    }

    private List<FeeInfo> getOtherFees(List<FeeInfo> fees) {
        // Collects items of types 1, 0 and 3 in that order; type 2 goes to the deposits view
        // instead.
        List<FeeInfo> values = new ArrayList<>();
        values.addAll(RoomUtils.getFeeItemsByType(fees, 1));
        values.addAll(RoomUtils.getFeeItemsByType(fees, 0));
        values.addAll(RoomUtils.getFeeItemsByType(fees, 3));
        return values;
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        int code = rxBusEvent.getRxBusKey();
        // After the base handling, 903 passes the event's FeeInfo to editFee with true and 904
        // with false; other keys do nothing here.
        switch (code) {
            case 903:
                FeeInfo type = (FeeInfo) rxBusEvent.getRxBusData();
                view_fees.editFee(type, true);
                break;
            case 904:
                FeeInfo ftype = (FeeInfo) rxBusEvent.getRxBusData();
                view_fees.editFee(ftype, false);
                break;
        }
    }

    /**
     * Recomputes the deposit only when the numeric rent value differs before and after an edit, so
     * text edits that keep the same number leave the deposit alone.
     */
    private TextWatcher rentMoneyWatch = new TextWatcher() {
        double beforeMoney, afterMoney;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The old value is read from the field before the change; the new one is parsed from
            // the edited text.
            beforeMoney = et_rent.getDouble();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            afterMoney = StringUtils.toDouble(editable.toString());
            if (beforeMoney != afterMoney) {
                changeMoney();
            }
        }
    };
}
